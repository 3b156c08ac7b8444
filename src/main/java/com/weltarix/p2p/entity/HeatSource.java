/*
 * Plain holder for one heat reading, an angle and a temperature, both public and zero unless set;
 * the two-argument constructor takes the angle first.
 */
package com.weltarix.p2p.entity;

/* 热感数据
 */
public class HeatSource {

	public HeatSource() {
	}
	
	public HeatSource(int a , int t){
		this.angle = a;
		this.temperature = t;
	}
	
    public int temperature = 0;
    public int angle = 0;
}
