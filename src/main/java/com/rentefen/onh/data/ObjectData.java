/*
 * Builds one item from a map of string values and returns its text in Dutch, English or German
 * according to the device locale. The constructor reads the general fields for every item; it
 * reads the photographer position, compass, year, photographer and source only when the type is 0.
 * Any exception while parsing is swallowed, so construction stops at the failing field and leaves
 * later fields unset. Each localized getter returns the Dutch value for Dutch locales or when no
 * English value exists. Otherwise it returns the German value if the locale is German and a German
 * value exists, else the English one.
 */
package com.rentefen.onh.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class ObjectData implements ONHData {

	private Integer _id;
	private Integer _type;
	private String _name;
	private String _description;
	private String _image;
	private LatLng _position;
	/**
	 * Where the picture was taken from; set only for type 0.
	 */
	private LatLng _photographerPosition;

	private String _name_en;
	private String _description_en;
	private String _photographer_en;
	private String _year_en;

	private String _name_de;
	private String _description_de;
	private String _photographer_de;
	private String _year_de;

	private Integer _compass;
	private String _photographer;
	private String _address;
	private Integer _regionId;
	private String _year;
	private InstanceData _logo;
	/**
	 * Stored and returned exactly as given; the constructor does not fill it.
	 */
	private HashMap<String, Float> _locationData;
	private int _category;
	private int _theme;

	public ObjectData(HashMap<String, Object> data) {
		// A null map leaves every field at its default, including a null type.
		if(data != null)
		try{
			String id = (String)data.get("id");
			if(id != null){
				_id = Integer.parseInt(id);
			}
			
			String type = (String)data.get("type");
			if(type != null){
				_type = Integer.parseInt(type);
			} else {
				// A missing type becomes -1. An unparsable type throws and ends parsing here,
				// before the name and every later field.
				_type = -1;
			}
			_name = (String)data.get("name");
			_address = (String)data.get("address");

			String category = (String)data.get("category");
			if(category != null){
				_category = Integer.parseInt(category);
			} else {
				_category = -1;
			}
			 
			// If either key is present, both are parsed. If only one exists, parsing the other
			// throws, and the outer catch skips all remaining fields.
			if( (data.get("latitude") != null || data.get("longitude") != null)){
				double latitude = Double.parseDouble((String)data.get("latitude"));
				double longitude = Double.parseDouble((String)data.get("longitude"));
				_position = new LatLng(latitude, longitude);
			}

			if(_type == 0){
				Log.i("mmtrace", "stolp "+_name+" "+_position);
				_image = (String) data.get("image");

				if( (data.get("fromLatitude") != null || data.get("fromLongitude") != null)){
					double latitude = Double.parseDouble((String)data.get("fromLatitude"));
					double longitude = Double.parseDouble((String)data.get("fromLongitude"));
					_photographerPosition = new LatLng(latitude, longitude);
				}

				if(data.get("compass") != null){
					// The compass is rounded to a whole number, so "123.6" becomes 124.
					_compass = Math.round(Float.parseFloat((String)data.get("compass")));
				}

				_year = (String) data.get("year");
				_year_en = (String) data.get("year_en");
				_year_de = (String) data.get("year_de");
				_photographer = (String) data.get("photographer");
				_photographer_en = (String) data.get("photographer_en");
				_photographer_de = (String) data.get("photographer_de");

				// A missing English photographer, or a Dutch value marking the maker as unknown,
				// sets both the English and the German text to the English placeholder.
				if(_photographer_en == null || "Maker onbekend".equals(_photographer) || "Maker Onbekend".equals(_photographer) || "onbekend".equals(_photographer)){
					_photographer_en = "Photographer unknown";
					_photographer_de = _photographer_en;
				}

				_logo = new InstanceData((String) data.get("logo"));
			}

			// The name is read again here. The English and German names are taken only when the
			// matching description exists.
			if(data.get("description") != null) {
				_description = (String) data.get("description");
				_name = (String) data.get("name");
			}
			if(data.get("description_en") != null) {
				_description_en = (String) data.get("description_en");
				_name_en = (String) data.get("name_en");
			}
			if(data.get("description_de")!= null){
				_description_de = (String) data.get("description_de");
				_name_de = (String) data.get("name_de");
			}
			// An item with neither position is marked with type -1.
			if(_position == null && _photographerPosition == null){
				_type = -1;
			}
		}catch(Exception e){}
	}

	
	
	private boolean getIsDutch(Context context){
		boolean isDutch = false;
		if(context != null){
			Resources res = context.getResources();
			Configuration conf = res.getConfiguration();
			// A substring test on the locale string, so nl_NL and nl_BE both count as Dutch. A
			// null Context counts as neither Dutch nor German.
			if (conf.locale.toString().contains("nl")){
				isDutch = true;
			}
		} 
		return isDutch;
	}


	private boolean getIsGerman(Context context){
		boolean isGerman = false;
		if(context != null){
			Resources res = context.getResources();
			Configuration conf = res.getConfiguration();
			// German is detected the same way, so de_DE and de_AT both count as German.
			if (conf.locale.toString().contains("de")){
				isGerman = true;
			}
		}
		return isGerman;
	}


	@Override
	public Integer getId() {
		return _id;
	}

	 
	@Override
	public Integer getRegionId() {
		return _regionId;
	}

	public String getImage() {
		return _image;
	}

	public LatLng getPosition() {
		return _position;
	}
	
	public LatLng getPhotographerPosition() {
		return _photographerPosition;
	}

	public Integer getCompass() {
		return _compass;
	}

	public String getName(Context context) {
		// Example: with locale de_DE, an English name and no German name, this returns the English
		// name; if the English name is empty, it returns the Dutch name.
		return (!getIsDutch(context) && _name_en != null && !_name_en.equals("")) ? (getIsGerman(context) && _name_de != null ? _name_de : _name_en) : _name;
	}
	public String getAddress() {
		return _address;
	}

	public String getDescription(Context context) {
		return (!getIsDutch(context) && _description_en != null && !_description_en.equals("")) ? (getIsGerman(context) && _description_de != null ? _description_de : _description_en) : _description;
	}

	public String getPhotographer(Context context) {
		// Unlike the other getters, a null English photographer still takes the foreign branch;
		// only an empty string falls back to the Dutch value.
		return (!getIsDutch(context) && (_photographer_en == null || !_photographer_en.equals(""))) ? (getIsGerman(context) && _photographer_de != null ? _photographer_de : _photographer_en) : _photographer;
	}

	public String getYear(Context context) {
		return (!getIsDutch(context) && _year_en != null && !_year_en.equals("")) ? (getIsGerman(context) && _year_de != null ? _year_de : _year_en) : _year;
	}

	public InstanceData getLogo() {
		return _logo;
	}

	public void setLocationData(HashMap<String, Float> value) {
		_locationData = value;
	}

	public HashMap<String, Float> getLocationData() {
		return _locationData;
	}


	@Override
	public Integer getType() {
		return _type;
	}

	@Override
	public LatLng getMapLocation() {
		// Returns the object position only, with no fallback to the photographer position, so this
		// can be null.
		return getPosition();
	}


	@Override
	public String getTitle(Context context) {
		return getName(context);
	}


	/**
	 * The theme is set only here; it is not read from the constructor map and defaults to 0.
	 */
	public void setTheme(int id) {
		_theme = id;
		
	}


	@Override
	public int getTheme() {
		return _theme;
	}



	public void setCategory(int value) {
		// Overrides the category parsed in the constructor.
		_category = value;
	}



	@Override
	public int getCategory() {
		return _category;
	}

}
