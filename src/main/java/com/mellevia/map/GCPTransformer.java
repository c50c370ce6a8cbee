package com.mellevia.map;

import com.mellevia.structures.POINT2D;

/*

GCPTransformer.java
contains
Java implementation of GDAL functions related to converting pixels on map to coordinates and vice versa
for handling "Map Calibration"

*/

public class GCPTransformer {
		
	/* -------------------------------------------------------------------- */
	/*	Definitions from source.							*/
	/* -------------------------------------------------------------------- */
	static final int MNPTERR = 0;		// Not enough points. 
	static final int MSUCCESS = 1;	// Succeeded. 
	static final int MUNSOLVABLE = -1;	// Not solvable. 
	static final int MMEMERR = -2;	// Not enough memory. 
	static final int MPARMERR = -3;	// Parameter error.
	static final int MINTERR = -4;	// Internal error. 
	static final int MAXORDER = 3;	// Maximum order supported. 

	
	/************************************************************************/
	/*                         GDALInitGCPs()                               */
	/************************************************************************/

	/**
	 * Initialize GCP list.
	 *
	 * @param nCount number of GCPs in array.
	 * @param psGCP array of GCPs to initialize.
	 */

	public void GDALInitGCPs( int nCount, GDAL_GCP[] psGCP )
	{
		// Replaces the first nCount entries with new empty GCPs; psGCP must have at least nCount
		// slots.
		for( int iGCP = 0; iGCP < nCount; iGCP++ )
			psGCP[iGCP] = new GDAL_GCP();
	}
	
	/************************************************************************/
	/*                         GDALDeinitGCPs()                            */
	/************************************************************************/

	/**
	 * Does nothing; the GCPs need no explicit release.
	 *
	 * @param nCount number of GCPs in array.
	 * @param psGCP array of GCPs.
	 */

	public void GDALDeinitGCPs( int nCount, GDAL_GCP[] psGCP )
	{
	}
	
	/************************************************************************/
	/*                         GDALDuplicateGCPs()                      */
	/************************************************************************/

	/**
	 * Clone a list of GCPs.
	 * 
	 * @param nCount number of GCPs in array.
	 * @param pasGCPList array of GCPs to clone.
	 */

	public GDAL_GCP[] GDALDuplicateGCPs(int nCount, GDAL_GCP[] pasGCPList )
	{
		// Deep copy, so later edits to the caller's list do not change a transformer built from
		// it.
		GDAL_GCP[] pasReturn = null;

		pasReturn = new GDAL_GCP[nCount];
		for( int iGCP = 0; iGCP < nCount; iGCP++ )
		{
			pasReturn[iGCP] = new GDAL_GCP(); 
			pasReturn[iGCP].set(pasGCPList[iGCP]);
		}

		return pasReturn;
	}


	/************************************************************************/
	/*                    GDALCreateGCPTransformer()                        */
	/************************************************************************/

	/** 
	 * Create GCP based transformation.
	 *
	 * Creates a transformer capable of converting between pixel/line
	 * coordinates and georeferenced coordinates based on a set of GCPs using 
	 * a polynomial model.  There are two independent systems 
	 * of pixel/line and georeferenced coordinates.
	 *
	 * The only errors returned by this function should be due to a
	 * failure to solve the polynomial equation.  The equations may be
	 * "ill conditioned" if the GCPs are nearly colinear.
	 *
	 * @param nGCPCount the number of GCPs being passed in.
	 * @param pasGCPList the list of GCP being passed in.
	 * @param nReqOrder 0 indicates that the default order should be selected
	 * otherwise the polynomial approximation will be attempted with the
	 * given order.  1 is linear, 2 is quadratic, and 3 is cubic.
	 * @param bReversed if TRUE the transformation will go from
	 * "georeferenced coordinates" to "raster coordinates". 
	 *
	 * @return transformation info suitable to pass to GDALGCPTransformOne(),
	 * or null on failure.
	 */


	public GCPTransformInfo GDALCreateGCPTransformer (
			int nGCPCount, GDAL_GCP[] pasGCPList, int nReqOrder, boolean bReversed)
			{
		// Returns null when the solve fails. This happens with fewer points than the order needs
		// (3, 6 or 10), with nReqOrder outside 1..3, or when the points have no unique solution,
		// such as all lying on one line. With nReqOrder 0, six or more points give order 2 and
		// fewer give order 1. For example, 5 points fit 3 terms by least squares, and 6 points fit
		// 6 terms exactly.
		GCPTransformInfo		psInfo = new GCPTransformInfo(nGCPCount);
		int	nOrder, panStatus[], iGCP;
		Control_Points sPoints = new Control_Points(nGCPCount);
		double[] padfGeoX = new double[nGCPCount];
		double[] padfGeoY	= new double[nGCPCount];
		double[] padfRasterX = new double[nGCPCount];
		double[] padfRasterY	= new double[nGCPCount];


		panStatus = new int[nGCPCount];

		/* -------------------------------------------------------------------- */
		/*      Figure out the order to use.                                    */
		/* -------------------------------------------------------------------- */
		if( nReqOrder != 0 )
			nOrder = nReqOrder;
		else if( nGCPCount >= 10 )
			nOrder = 2;
		else if( nGCPCount >= 6 )
			nOrder = 2;
		else
			nOrder = 1;

		psInfo.bReversed = bReversed;
		psInfo.nOrder = nOrder;
		psInfo.pasGCPList = GDALDuplicateGCPs( nGCPCount, pasGCPList );
		psInfo.nGCPCount = nGCPCount;

		psInfo.sTI.szSignature = "GTI";
		psInfo.sTI.pszClassName = "GDALGCPTransformer";
		psInfo.sTI.pfnTransform = 0;

		/* -------------------------------------------------------------------- */
		/*      Compute the forward polynomial.                                 */
		/* -------------------------------------------------------------------- */
		for( iGCP = 0; iGCP < nGCPCount; iGCP++ )
		{
			// Every point is marked active; calccoef counts only points whose status is above
			// zero.
			sPoints.status[iGCP] = 1;
			panStatus[iGCP] = 1;
			// The forward direction maps raster pixel/line (e1, n1) to georeferenced X/Y (e2, n2).
			sPoints.e2[iGCP] = padfGeoX[iGCP] = pasGCPList[iGCP].dfGCPX;
			sPoints.n2[iGCP] = padfGeoY[iGCP] = pasGCPList[iGCP].dfGCPY;
			sPoints.e1[iGCP] = padfRasterX[iGCP] = pasGCPList[iGCP].dfGCPPixel;
			sPoints.n1[iGCP] = padfRasterY[iGCP] = pasGCPList[iGCP].dfGCPLine;
		}
		sPoints.count = nGCPCount;

		// Fills both directions at once; the reverse coefficients are only computed if the forward
		// ones succeed.
		if( CRS_compute_georef_equations( sPoints, 
				psInfo.adfToGeoX, 
				psInfo.adfToGeoY,
				psInfo.adfFromGeoX,
				psInfo.adfFromGeoY,
				nOrder ) != MSUCCESS )
		{	
			psInfo =null;
		}

		/* -------------------------------------------------------------------- */
		/*      Return handle.                                                  */
		/* -------------------------------------------------------------------- */
		return psInfo;
			}


	/**
	 * Transforms point based on GCP derived transformation.
	 *
	 * The GCP based transformation is essentially a polynomial transformation without
	 * any CRS parameters or projection string.
	 *
	 * @param pTransformArg info previously returned by GDALCreateGCPTransformer().
	 * @param bDstToSrc TRUE if transforming from the points back to the raster coordinates. 
	 * @param pt point to operate on.  Transform in place.
	 * @return always true.
	 */

	public boolean GDALGCPTransformOne(GCPTransformInfo pTransformArg, boolean bDstToSrc, POINT2D pt )
	{
		GCPTransformInfo psInfo = pTransformArg;

        // A reversed transformer swaps which coefficient set each direction uses.
        if (psInfo.bReversed)
            bDstToSrc = !bDstToSrc;

        double x0, y0;

        // pt is overwritten in place, so its inputs are read first.
        x0 = pt.x;
        y0 = pt.y;

        // The return code of CRS_georef is not checked: with an order outside 1..3, pt stays
        // unchanged and true is still returned.
        if (bDstToSrc) {
            CRS_georef(x0, y0, pt,
                        psInfo.adfFromGeoX,
                        psInfo.adfFromGeoY,
                        psInfo.nOrder);
        }
        else {
            CRS_georef(x0, y0, pt,
                        psInfo.adfToGeoX,
                        psInfo.adfToGeoY,
                        psInfo.nOrder);
        }
		
		return true;
	}


	/************************************************************************/
	/*                            indexM()                                  */
	/*                                                                      */
	/*      Return the one dimensional index for the matrix value for       */
	/*      the given row and column.                                       */
	/************************************************************************/

	private int indexM( MATRIX m, int row, int col )
	{
	    // Converts a 1-based row and column to a row-major offset; for example n = 6, row 2,
	    // column 3 gives 1*6 + 2 = 8.
	    return ((row-1) * m.n + (col-1));
	}

	/**
	 * @param {double} e1 source easting
	 * @param {double} n1 source northing
	 * @param pt receives the transformed point
	 * @param {double[]} E easting coefficients<br>
     * Calculated from control points using CRS_compute_georef_equations
     *
	 * @param {double[]} N northing coefficients<br>
     * Calculated from control points using CRS_compute_georef_equations
     *
	 * @param {int} order Calibration equation order 1-3
	 * @return{int} MSUCCESS or MPARMERR
	 */
	private int CRS_georef (double e1, double n1, POINT2D pt, 
			double[] E, double[] N, int order) {

	    // Coefficients follow the term() order. Order 1 reads 3 entries, order 2 reads 6 and order
	    // 3 reads 10, so E and N must be at least that long.
	    double e2, n2, en, e3, e2n, en2, n3;  //Precalculated powers of e1 & n1 (e.g. e2 = e1*e1)

	    // short text symbols for typical gis variables
	    //     e for easting,  n for northing, 1 for source crs, 2 for destination crs

	    switch (order) {
	    case 1:
	        pt.x = E[0] + E[1] * e1 + E[2] * n1;
	        pt.y = N[0] + N[1] * e1 + N[2] * n1;
	        break;

	    case 2:
	        /* calculate powers on unit for speed */
	        e2 =  e1 * e1;
	        n2 =  n1 * n1;
	        en =  e1 * n1;

	        pt.x = E[0] + E[1] * e1 + E[2] * n1 + E[3] * e2
	        + E[4] * en + E[5] * n2;
	        pt.y = N[0] + N[1] * e1 + N[2] * n1 + N[3] * e2
	        + N[4] * en + N[5] * n2;
	        break;

	    case 3:
	        /* calculate powers on unit for speed */
	        e2 =  e1 * e1;
	        en =  e1 * n1;
	        n2 =  n1 * n1;
	        e3 =  e1 * e2;
	        e2n = e2 * n1;
	        en2 = e1 * n2;
	        n3 =  n1 * n2;

	        pt.x = E[0] + E[1] * e1 + E[2] * n1 + E[3] * e2
	        + E[4] * en + E[5] * n2 + E[6] * e3 + E[7] * e2n
	        + E[8] * en2 + E[9] * n3;
	        pt.y = N[0] + N[1] * e1 + N[2] * n1 + N[3] * e2
	        + N[4] * en + N[5] * n2 + N[6] * e3 + N[7] * e2n
	        + N[8] * en2 + N[9] * n3;
	        break;

	    default:
	        return (MPARMERR);
	    }
	    return (MSUCCESS);
	}


	/**
	 * Calculate georeferencing equations using least squares.
	 *
	 * @param {Control_Points} cp Control points
	 * @param {double[]} E12
	 * @param {double[]} N12
	 * @param {double[]} E21
	 * @param {double[]} N21
	 * @param {int} order Calibration equation order 1-3
	 * @return{int}
	 */

	private int CRS_compute_georef_equations(Control_Points cp, 
			double[] E12, double[] N12,
			double[] E21, double[] N21, int order){
	    //returns
	    //      MPARMERR for invalid parameters
	    //      else returns result from calccoef for the forward transformation,
	    //      or for the reverse one if the forward one succeeded

	    int  status;
	    // One scratch value per point, used while swapping source and destination.
	    double[] tempptr = new double [cp.count];
	    int k;

	    // Checked here, so calccoef is only reached with orders 1..3.
	    if (order < 1 || order > MAXORDER) {
	        return(MPARMERR);
	    }
	    /*  only one result from calcoef is stored!  */
	    status = calccoef(cp, E12, N12, order);

	    if (status == MSUCCESS) {
	        /* reverse east and north */
	        for(k = 0; k < cp.count; k++){
	            // Swaps source and destination so the same solver yields the reverse equations.
	            tempptr[k] = cp.e1[k]; cp.e1[k] = cp.e2[k]; cp.e2[k] = tempptr[k];
	            tempptr[k] = cp.n1[k]; cp.n1[k] = cp.n2[k]; cp.n2[k] = tempptr[k];
	        }

	        status = calccoef(cp, E21, N21, order);

	        /* return east and north to original order */
	        for(k = 0; k < cp.count; k++){
	            tempptr[k] = cp.e1[k]; cp.e1[k] = cp.e2[k]; cp.e2[k] = tempptr[k];
	            tempptr[k] = cp.n1[k]; cp.n1[k] = cp.n2[k]; cp.n2[k] = tempptr[k];
	        }
	    }
	    // Holds the forward result if that failed, otherwise the reverse result.
	    return(status);
	}

	/**
	 * Calculate eastings or northings equation from control points.
	 *
	 * @param {Control_Points} cp Control points
	 * @param {double[]} E
	 * @param {double[]} N
	 * @param {int} order
	 * @return{int}
	 */
	private int calccoef(Control_Points cp, double[] E, double[] N, int order) {
	    //returns
	    //      0 (MNPTERR) if there are not enough active control points
	    //      MMEMERR if the matrix could not be allocated
	    //      else the result of exactdet or calcls

	    MATRIX mm;
	    int count = 0;
	    int numactive = 0;
	    int i;
	    int status = MSUCCESS;

	    /* count number of control points currently in use */
	    for (i = count; i < cp.count; i++)
	    {
	        if (cp.status[i] > 0)
	        {
	            numactive++;
	        }
	    }

	    /* set up matrix to process */
	    mm = new MATRIX(((order + 1) * (order + 2)) / 2);

	    //  Make size of a and b matrices only large enough for order.
	    //  Size for order 3 = 10, order 2 (or less)= 6

	    if (numactive < mm.n) {
	        // A polynomial of this order has (order+1)(order+2)/2 terms: 3, 6 and 10 for orders 1
	        // to 3. Fewer active points than that cannot fix it.
	        status = 0;
	    }
	    else if (mm.v == null) {
	        status = MMEMERR;
	    }
	    else {
	         double a[], b[];

	        /* initialize the a and b equations */
	        a = new double[mm.n];
	        b = new double[mm.n];

	        // Exactly as many points as terms gives a square system solved directly; more points
	        // give an overdetermined system fitted by least squares.
	        if (numactive == mm.n)
	            status = exactdet(cp, mm, a, b, E, N);
	        else
	            status = calcls(cp, mm, a, b, E, N);

	    }  //endif numactive == mm->n
	    return(status);
	}

	/**
	 * Solve equations to fit control points exactly.
	 *
	 * @param {Control_Points} cp Control points
	 * @param {MATRIX} mm
	 * @param {double[]} a
	 * @param {double[]} b
	 * @param {double[]} E
	 * @param {double[]} N
	 * @return{int}
	 */
	private int exactdet(Control_Points cp, MATRIX mm, double[] a, double[] b,
			double[] E, double[] N) {
	    //returns
	    //      MINTERR if the number of active points does not match the matrix size
	    //      else the result of solvemat

	    int j, pntnow, currow = 1;

	    // Each active point becomes one row: its source terms on the left, and its destination
	    // east and north as the two right-hand sides.
	    for (pntnow = 0; pntnow < cp.count; pntnow++)
	        if (cp.status[pntnow] > 0)
	        {
	            /* build matrix */
	            for (j = 1; j <= mm.n; j++)
	                mm.v[indexM(mm,currow,j)] = term(j, cp.e1[pntnow], cp.n1[pntnow]);
	            /* load the east and north values */
	            a[currow - 1] = cp.e2[pntnow];
	            b[currow - 1] = cp.n2[pntnow];
	            currow++;
	        }
	    // currow ends one past the last filled row, so currow - 1 is the number of rows built.
	    if ((currow - 1) != mm.n) return(MINTERR);
	    return(solvemat(mm, a, b, E, N));
	}

	/**
	 * Solve equations to fit control points using least squares.
	 *
	 * @param {Control_Points} cp Control points
	 * @param {MATRIX} mm
	 * @param {double[]} a
	 * @param {double[]} b
	 * @param {double[]} E
	 * @param {double[]} N
	 * @return{int}
	 */
	  private int calcls(Control_Points cp, MATRIX mm, double[] a, double[] b, 
			double[] E, double[] N) {
	        //returns
	        //      MINTERR if there are not more active points than terms
	        //      else the result of solvemat

	        int n, j, numactive = 0;
	        int i;

	        /* initialize matrix and vectors - a is e, b is n */
	        for (i = 1; i <= mm.n; i++) {
	            // Only the upper triangle is cleared and summed; the lower half is mirrored from
	            // it before solving.
	            for (j = i; j<= mm.n; j++) mm.v[indexM(mm,i,j)] = 0.0;
	            b[i-1] = a[i-1] = 0.0;
	        }

	        for (n = 0; n < cp.count; n++) {
	            if (cp.status[n] > 0) {
	                numactive++;
	                for (i = 1; i <= mm.n; i++) {
	                    for (j = i; j <= mm.n; j++) {
	                        // Builds the normal equations: summing term(i)*term(j) over active
	                        // points gives the symmetric matrix, and term(i) times destination
	                        // east or north gives a and b.
	                        mm.v[indexM(mm,i,j)] += 
	                            term(i, cp.e1[n], cp.n1[n]) *
	                            term(j, cp.e1[n], cp.n1[n]);
	                    }
	                    a[i-1] += term(i, cp.e1[n], cp.n1[n]) * cp.e2[n];
	                    b[i-1] += term(i, cp.e1[n], cp.n1[n]) * cp.n2[n];
	                }
	            }
	        }
	        // In calccoef, equality goes to exactdet, so least squares here always has more points
	        // than terms.
	        if (numactive > mm.n) {
	            /* fill in missing elements in matrix */
	            for (j = 2; j <= mm.n; j++)
	                for (n = 1; n < j; n++)
	                    mm.v[indexM(mm,j,n)] = mm.v[indexM(mm,n,j)];

	            return(solvemat(mm, a, b, E, N));
	        } else  //This should never happen since we tested for enough points before
	            return(MINTERR);
	    }

	/**
	 * @param {int} term
	 * @param {double} e
	 * @param {double} n
	 * @return{double}
	 */
	private double term(int term, double e, double n) {
	    // Term numbering matches the coefficient indexes in CRS_georef: term k multiplies E[k-1]
	    // and N[k-1]. Numbers outside 1..10 give 0.
	    switch (term){
	    case 1:      return 1.0;
	    case 2:      return e;
	    case 3:      return n;
	    case 4:      return e * e;
	    case 5:      return e * n;
	    case 6:      return n * n;
	    case 7:      return e * e * e;
	    case 8:      return e * e * n;
	    case 9:      return e * n * n;
	    case 10:     return n * n * n;
	    default:
	    	break;
	    }
	    return 0.0;
	}

	/**
	 * Solve the linear system by Gauss-Jordan elimination with partial pivoting.
	 *
	 * @param {MATRIX} mm
	 * @param {double[]} a
	 * @param {double[]} b
	 * @param {double[]} E
	 * @param {double[]} N
	 * @return{int}
	 */
	private int solvemat(MATRIX mm, double[] a, double[] b, double[] E, double[] N) {

	    int k, n, imark, i, j;
	    double  divisor, factor, temp;

	    // The same matrix reduces a and b together, giving east and north coefficients from one
	    // elimination. mm, a and b are overwritten.
	    for (k = 1; k <= mm.n; k++)
	    {
	        /* find largest value in column k */
	        n = k;
	        divisor = mm.v[indexM(mm,k,n)];
	        imark = k;
	        // Partial pivoting takes the row at or below k with the largest absolute value in
	        // column k, to limit rounding error.
	        for (i = k+1; i <= mm.n; i++)
	        {
	            temp = Math.abs(mm.v[indexM(mm,i,n)]);
	            if (temp > Math.abs(divisor))
	            {
	                divisor = mm.v[indexM(mm,i,n)];
	                imark = i;
	            }
	        }

	        // A zero pivot means the system is singular, for example all points on one line for
	        // order 1.
	        if (divisor == 0)
	        {
	            /* control points are colinear, no unique solution */
	            return(MUNSOLVABLE);
	        }
	        else
	        {
	            if (imark != k)    /*  swap the rows if needed  */
	            {
	                for (j = 1; j <= mm.n; j++)
	                {
	                    temp = mm.v[indexM(mm,imark,j)];
	                    mm.v[indexM(mm,imark,j)] = mm.v[indexM(mm,k,j)];
	                    mm.v[indexM(mm,k,j)] = temp;
	                }

	                // Right-hand sides are swapped together with their rows so each equation keeps
	                // its values.
	                temp = a[imark-1]; a[imark-1] = a[k-1]; a[k-1] = temp;
	                temp = b[imark-1]; b[imark-1] = b[k-1]; b[k-1] = temp;
	            }
	        }

	        /* reduce equations */
	        for (i = 1; i <= mm.n; i++)
	            if (i != k)
	            {
	                // Eliminates column k from every other row, above and below, so the matrix
	                // ends up diagonal.
	                n = k;
	                factor = mm.v[indexM(mm,i,n)]/divisor;
	                // Columns left of k are already zero in row k, so the update starts at column
	                // k.
	                for (j = n; j <= mm.n; j++)
	                    mm.v[indexM(mm,i,j)] -= (mm.v[indexM(mm,k,j)] * factor);

	                a[i-1] -= (a[k-1] * factor);
	                b[i-1] -= (b[k-1] * factor);
	            }
	    }
	    /* find coordinates */

	    for (k = 1; k <= mm.n; k++)
	    {
	        // With the matrix diagonal, each coefficient is its right-hand side divided by the
	        // diagonal entry.
	        E[k-1] = a[k-1]/mm.v[indexM(mm,k,k)];
	        N[k-1] = b[k-1]/mm.v[indexM(mm,k,k)];
	    }

	    return(MSUCCESS);
	}


	class Control_Points
	{
	    int count;
	    double e1[];
	    double n1[];
	    double e2[];
	    double n2[];
	    int status[];
	    
	    public Control_Points(int count) {
	        this.count = count;
	        e1 = new double[this.count];
	        n1 = new double[this.count];
	        e2 = new double[this.count];
	        n2 = new double[this.count];
	        status = new int[this.count];
	    }

	    /**
	     * Copies data.count entries into the existing arrays, so data.count must not exceed the
	     * length they were created with. Null returns false and changes nothing.
	     */
	    public boolean set(Control_Points data) {
	        if (data != null) {
	        	this.count = data.count; 
	            for (int i = 0; i < this.count; i++) {
	            	this.e1[i]=data.e1[i];
	            	this.n1[i]=data.n1[i];
	            	this.e2[i]=data.e2[i];
	            	this.n2[i]=data.n2[i];
	            	this.status[i]=data.status[i];
	            }
	            return true;
	        }
	        return false;
	    }

	};

	class MATRIX
	{
	  int n;
	  double v[];
	  
	  public MATRIX(int n) {
	      this.n = 0;
	      this.v = null;
	    this.n = n;
	    // v holds n*n values in row-major order, addressed through indexM; order 3 gives 10x10 =
	    // 100.
	    this.v = new double[this.n * this.n];
	  }
	};
}
