/*
 * Pairs a trace record with an integer sequence number; compareTo orders by that number ascending,
 * so sorting a list puts points back in sequence.
 */
package com.mirezo.freemeso.util;

import com.mirezo.freemeso.db.TraceModel;

public class TraceLatLngPoint implements Comparable<TraceLatLngPoint>{
	
	//序号
	public int id;
	
	//经纬度信息
	public TraceModel latLng;
	
	public TraceLatLngPoint(int id,TraceModel latLng) {
		this.id     =  id;
		this.latLng =  latLng;
	}

	@Override
	public int compareTo(TraceLatLngPoint o) {
		
		if(this.id < o.id){
			return -1;
		}else if(this.id > o.id){
			return 1;
		}else{
			return 0;
		}
	}

}
