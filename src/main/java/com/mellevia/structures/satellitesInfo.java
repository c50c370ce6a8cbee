/*
 * Satellite status from a GPS receiver: fix value, total and in-use satellite counts, PDOP, HDOP,
 * VDOP and EPE values, and per-channel arrays of use flags, PRN, elevation, azimuth and SNR, each
 * MAX_CHANEL_SAT long.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class satellitesInfo implements Serializable {
	private static final long serialVersionUID = 9012891031207690707L;

	public satellitesInfo() {
		super();
	}

	public static final int	MAX_CHANEL_SAT	=50;
	public static final int	MAX_USED_SAT	=12;
	
    public int iFix = 1;
    public int iTotalSat;
    public int iInUseSat;

	/**
	 * Zeros all five arrays over their MAX_CHANEL_SAT entries and resets iFix to 1, its initial
	 * value.
	 */
	public void clear() {
		iFix = 1;
	    iTotalSat = 0;
	    iInUseSat = 0;
	    fHDOP = 0;
	    fPDOP = 0;
	    fVDOP = 0;
	    fEPE = 0;

		for (int i = 0; i < MAX_CHANEL_SAT; ++i)
		{
			iUsedSat[i]   = 0;
			iSatPRN[i]   = 0;
			iSatElevation[i] = 0;
			iSatAzimuth[i] = 0;
			iSatSNR[i] = 0;
		}	    
	}

	public double fPDOP;
	public double fHDOP;
	public double fVDOP;
	public double fEPE;

			// 0 - not used
			// 1 - used
	public int			iUsedSat[] = new int[MAX_CHANEL_SAT];	

	public int			iSatPRN[] = new int[MAX_CHANEL_SAT];
	public int			iSatElevation[] = new int[MAX_CHANEL_SAT];
	public int			iSatAzimuth[] = new int[MAX_CHANEL_SAT];
	public int			iSatSNR[] = new int[MAX_CHANEL_SAT];
	
	
	
	public void get(satellitesInfo data) {
		data.iFix = iFix;
	    data.iTotalSat = iTotalSat;
	    data.iInUseSat = iInUseSat;
	    
	    data.fPDOP = fPDOP;
	    data.fHDOP = fHDOP;
	    data.fVDOP = fVDOP;
	    data.fEPE = fEPE;

	    // Arrays are assigned by reference, not copied, so after get() both objects share the same
	    // arrays and clear() on either zeros both.
	    data.iUsedSat = iUsedSat;

	    data.iSatPRN = iSatPRN;
	    data.iSatElevation = iSatElevation;
	    data.iSatAzimuth = iSatAzimuth;
	    data.iSatSNR = iSatSNR;
	}
	
	/**
	 * Same sharing as get(): this object takes data's arrays, so a later change to an element is
	 * seen through both.
	 */
	public void set(satellitesInfo data) {	
		iFix = data.iFix;
	    iTotalSat = data.iTotalSat;
	    iInUseSat = data.iInUseSat;
	    
	    fPDOP = data.fPDOP;
	    fHDOP = data.fHDOP;
	    fVDOP = data.fVDOP;
	    fEPE = data.fEPE;

	    iUsedSat = data.iUsedSat;

	    iSatPRN = data.iSatPRN;
	    iSatElevation = data.iSatElevation;
	    iSatAzimuth = data.iSatAzimuth;
	    iSatSNR = data.iSatSNR;
	}
	

};
