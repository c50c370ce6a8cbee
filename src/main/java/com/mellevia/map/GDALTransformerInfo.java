/*
 * Carries a transformer's signature, class name and transform number. set copies all three from
 * another instance, or returns false and leaves them unchanged when given null.
 */
package com.mellevia.map;

import java.io.Serializable;

public class GDALTransformerInfo implements Serializable{
    private static final long serialVersionUID = -7203342195973761198L;
    
	String	szSignature;

	String	pszClassName;
	int	pfnTransform;
	
	public GDALTransformerInfo() {
		szSignature = "";
		pszClassName = "";
		pfnTransform = 0;		
	}
	
	public boolean set(GDALTransformerInfo data){
		if (data != null) {
			this.szSignature = data.szSignature;
			this.pszClassName = data.pszClassName;
			this.pfnTransform = data.pfnTransform;
			return true;
		}
		return false;
	}
};
