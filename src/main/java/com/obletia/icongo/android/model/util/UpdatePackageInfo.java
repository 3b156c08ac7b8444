/*
 * Holds an update package's name, message, ID, version and an integer Percent value.
 */
package com.obletia.icongo.android.model.util;

public class UpdatePackageInfo
{
    public String Name;
    public String Msg;
    public String ID;
    public String Version;
    public int Percent;
}
