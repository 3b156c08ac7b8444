package com.obletia.share.oem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import com.obletia.icongo.android.util.SPUtils;
import java.util.HashMap;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ServicesGridTest extends ServicesTestBase {

    /** One tile per service the account's privileges grant; the manual opens its PDF, copyright its page. */
    @Test
    public void gridShowsGrantedServicesManualAndCopyright() {
        CloudServicesActivity s = services();
        // With the base class's default privileges, the grid shows nine tiles.
        assertEquals(9, ((GridView) s.findViewById(R.id.gridView1)).getAdapter().getCount());

        tile(s, R.string.name_services_manual);
        Intent view = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getDataString();
        assertTrue(url, url.endsWith("/instructions_" + s.getString(R.string.oem_type) + ".pdf"));

        tile(s, R.string.name_services_copyright);
        CopyrightActivity c = next(s, CopyrightActivity.class);
        assertEquals(s.getString(R.string.name_services_copyright), ((TextView) c.findViewById(R.id.tv_title_name)).getText().toString());
    }

    /** Codes without a service of this grid are left out; copyright needs none. */
    @Test
    public void tilesFollowThePrivilegeCodes() {
        SPUtils.put(app, "priCodes", "AC_CON,AC_SE_BX,AC_SE_ML");
        CloudServicesActivity s = Robolectric.buildActivity(CloudServicesActivity.class).setup().get();
        GridView grid = s.findViewById(R.id.gridView1);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(s.getString(R.string.name_services_apply_repairs), ((HashMap<?, ?>) grid.getAdapter().getItem(0)).get("itemText"));
        assertEquals(s.getString(R.string.name_services_copyright), ((HashMap<?, ?>) grid.getAdapter().getItem(2)).get("itemText"));
    }
}
