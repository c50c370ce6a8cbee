package com.mellevia.map;

import java.io.Serializable;

public class GCPTransformInfo implements Serializable {
    private static final long serialVersionUID = 7941945618500320974L;
	int nGCPCount;
	int	nOrder;
	boolean bReversed;
	GDALTransformerInfo sTI;
	double[] adfToGeoX;
	double[] adfToGeoY;
	double[] adfFromGeoX;
	double[] adfFromGeoY;
	GDAL_GCP[] pasGCPList;

	/**
	 * Coefficient arrays are sized by point count. A solve only runs with at least as many points
	 * as terms, so they can hold every coefficient of the chosen order.
	 */
	public GCPTransformInfo(int count) {
		nGCPCount = count;
		nOrder = 0;
		bReversed = false;
		sTI = new GDALTransformerInfo();
		adfToGeoX = new double[nGCPCount];
		adfToGeoY = new double[nGCPCount];
		adfFromGeoX = new double[nGCPCount];
		adfFromGeoY = new double[nGCPCount];
		pasGCPList = new GDAL_GCP[nGCPCount];
		for (int i = 0; i < nGCPCount; i++) {
			pasGCPList[i] = new GDAL_GCP();
		}
	}

	/**
	 * nGCPCount becomes the smaller of the two counts and stays that way; only that many points
	 * are copied. Coefficient arrays are copied whole so every coefficient of the order is kept.
	 */
	public boolean set(GCPTransformInfo data) {
		if (data != null) {
			// never copy more points than this instance can hold
			if (nGCPCount > data.nGCPCount) {
				nGCPCount = data.nGCPCount;
			}
			nOrder = data.nOrder;
			bReversed = data.bReversed;
			sTI.set(data.sTI);
			adfToGeoX = data.adfToGeoX.clone();
			adfToGeoY = data.adfToGeoY.clone();
			adfFromGeoX = data.adfFromGeoX.clone();
			adfFromGeoY = data.adfFromGeoY.clone();
			for (int i = 0; i < nGCPCount; i++) {
				pasGCPList[i].set(data.pasGCPList[i]);
			}
			return true;
		}
		return false;
	}
}
