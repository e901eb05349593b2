/*
 * Resolves a source name from the data to a display name, a website URL and a logo drawable by
 * looking it up in three fixed, parallel tables. The name is matched by exact, case-sensitive
 * equality against the first table, and the same index is then read from the URL and logo tables.
 * Results are fixed at construction and read through the getters. isParsed tells whether the name
 * was recognised or was null.
 */
package com.rentefen.onh.data;

import com.rentefen.onh.R;

public class InstanceData {
	
	private int _instanceResourceId;
	private String _instanceURL;
	private String _instanceName;
	private boolean _isParsed;
	
	/**
	 * Example: "Westfries Archief" matches index 26 and takes URL 26 and logo 26. Matching
	 * includes spaces, so entry 28 only matches with its trailing space, and entry 23 only matches
	 * its full text, including the trailing space.
	 */
	public InstanceData(String logo) {
		// instance names as found in the data; urls and logos share the same index
		String[] instances = 
		{ 
				"Amsterdam Museum", 					// 0
				"Archief Hilversum", 					// 1
				"beverwijk prentenkabinet",			// 2
				"BMC", 									// 3
				"Collectie Historisch Huis", 			// 4
				"Collectie Visser; Bergen", 			// 5
				"Foto Bakker", 							// 6
				"Genootschap Oud zandvoort", 			// 7
				"HHV",									// 8
				"Historische kring heemskerk",			// 9
				"Joods Historisch Museum", 				// 10
				"Marinemuseum", 						// 11
				"Museum Hilversum", 					// 12
				"Noord Hollands Archief", 				// 13
				"Noord-Hollands Archief", 				// 14
				"Particuliere collectie", 				// 15
				"Prentenkabinet Beverwijk", 			// 16
				"Provinciale Atlas Noord-Holland", 		// 17
				"Scheepvaartmuseum", 					// 18
				"Singer Laren",							// 19
				"Stadsarchief Amsterdam", 				// 20
				"Stedelijk Museum Alkmaar",				// 21
				"Stichting Werkgroep Oud Castricum", 	// 22
				"Velsen-IJmuiden, de doorsnee van Holland, Jan Jansen & Piet Pietersen, 2001. ", // 23
				"Verzetsmuseum", 						// 24
				"Waterlands Archief", 					// 25
				"Westfries Archief", 					// 26
				"Westfries Museum", 					// 27
				"Zaans Archief ", 						// 28
				"Zaans Museum", 						// 29
				"Regionaal Archief Alkmaar",			// 30
		};
		
		// This table must keep the same length and order as the names. The loop runs over the
		// names' length, so a shorter table here or in logos throws
		// ArrayIndexOutOfBoundsException. A null entry means no website, and getInstanceURL then
		// returns null even for a matched name.
		String[] urls = {
				"http://www.amsterdammuseum.nl/",												// 0
				"http://www.gooienvechthistorisch.nl/",											// 1
				"http://www.beverwijkprentenkabinet.nl/", 										// 2 
				null, 					 														// 3
				null, 					 														// 4
				null, 					 														// 5
				null, 					 														// 6
				"http://www.oudzandvoort.nl/", 													// 7
				null, 					 														// 8
				null, 					 														// 9
				"http://www.jhm.nl/", 															// 10
				"http://www.defensie.nl/marinemuseum", 											// 11
				"http://www.museumhilversum.nl/", 												// 12
				"http://www.beeldbank.noord-hollandsarchief.nl/", 								// 13
				"http://www.beeldbank.noord-hollandsarchief.nl/", 								// 14
				null, 					 														// 15
				"http://www.beverwijkprentenkabinet.nl/",										// 16
				null, 					 														// 17
				"http://www.hetscheepvaartmuseum.nl/", 											// 18
				"http://www.singerlaren.nl/", 													// 19
				"http://stadsarchief.amsterdam.nl/",											// 20
				"http://stedelijkmuseumalkmaar.nl", 											// 21
				"http://www.oudcastricum.com/", 												// 22 werkgroep oud castricum
				null, 					 														// 23 
				"http://www.verzetsmuseum.org/", 												// 24
				"http://www.waterlandsarchief.nl/", 											// 25
				"http://www.westfriesarchief.nl/", 												// 26
				"http://www.wfm.nl/", 															// 27 westfries museum
				"http://www.zaanstad.nl/bpo/publ_diensten/gemeentearchief/", 					// 28 Zaans Archief
				"http://www.zaansmuseum.nl/", 													// 29 zaans museum
				"http://www.archiefalkmaar.nl/", 												// 30 regionaal archief alkmaar
		};
		
		// Entries without their own logo reuse logo_onh, the same drawable used when nothing
		// matches.
		Integer[] logos =
		{
				R.drawable.logo_museumamsterdam,			// 0 
				R.drawable.logo_streekarchiefhilversum,		// 1 
				R.drawable.logo_beverwijkprentenkabinet,	// 2
				R.drawable.logo_onh, 						// 3   
				R.drawable.logo_onh, 						// 4   
				R.drawable.logo_onh, 						// 5   
				R.drawable.logo_onh, 						// 6   
				R.drawable.logo_genootschapoudzandvoort,	// 7 
				R.drawable.logo_hhv,						// 8 
				R.drawable.logo_onh,						// 9 
				R.drawable.logo_jhm,						// 10 
				R.drawable.logo_marinemuseum,				// 11 
				R.drawable.logo_museumhilversum,			// 12 
				R.drawable.logo_nharchief,					// 13
				R.drawable.logo_nharchief,					// 14 
				R.drawable.logo_onh, 						// 15 
				R.drawable.logo_prentenkabinetbeverwijk,	// 16 
				R.drawable.logo_provincialeatlasnh,			// 17 
				R.drawable.logo_scheepvaartmuseum,			// 18 
				R.drawable.logo_singerlaren,				// 19 
				R.drawable.logo_stadsarchiefamsterdam, 		// 20 
				R.drawable.logo_stedelijkmuseumalkmaar,		// 21 
				R.drawable.logo_wgoudcastricum,				// 22 
				R.drawable.logo_onh, 						// 23 
				R.drawable.logo_verzetsmuseum,				// 24 
				R.drawable.logo_waterlandsarchief,			// 25 
				R.drawable.logo_westfriesarchief,			// 26 
				R.drawable.logo_westfriesmuseum,			// 27 
				R.drawable.logo_zaansarchief,				// 28 
				R.drawable.logo_zaansmuseum,				// 29 
				R.drawable.logo_regionaalarchiefalkmaar,	// 30 
				
		};
		// Defaults for an unmatched name: the default logo, no URL and no name, and not parsed.
		_instanceResourceId = R.drawable.logo_onh;
		_instanceURL = null;
		_instanceName = null;
		_isParsed = false;
		// A null name counts as parsed but keeps all the defaults; a non-null name that matches
		// nothing leaves isParsed false.
		if(logo != null){
			int leni = instances.length;
			for(int i = 0; i < leni; i++){
				// The first match wins; names 13 and 14 differ only by a hyphen and map to the
				// same URL and logo.
				if(logo.equals(instances[i])){
					_instanceName = instances[i];
					_instanceURL = urls[i];
					_instanceResourceId = logos[i];
					_isParsed = true;
					break;
				}
			}
		} else {
			_isParsed = true;
		}
	}

	public int getInstanceResourceId() {
		return _instanceResourceId;
	}
	
	public String getInstanceURL() {
		return _instanceURL;
	}

	public String getInstanceName() {
		return _instanceName;
	}

	public boolean isParsed() {
		return _isParsed;
	}
	
}
