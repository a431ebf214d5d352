/*
 * Lets subclass activities load province, city and district names from an XML asset and find where
 * a given province and city sit among them. initProvinceDatas_one parses the file into the
 * province array and three name-keyed maps. It then sets the current names to the first province,
 * that province's first city and that city's first district. Finally it records the positions of
 * the passed province and city in province and city.
 */
package com.brideza.kafeiattendance.widget.wheel;

import android.app.Activity;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带省、市、区数据的Activity（地区滑轮选择用）
 * <p>
 * 数据来自 assets/province_data.xml：
 * &lt;province name&gt; &lt;city name&gt; &lt;district name zipcode/&gt;
 */
public class BaseActivity extends Activity {

	/** 所有省 **/
	protected String[] mProvinceDatas;
	/** key - 省 value - 市 **/
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** key - 市 values - 区 **/
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** key - 区 values - 邮编 **/
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	/** 当前省的名称 **/
	protected String mCurrentProviceName;
	/** 当前市的名称 **/
	protected String mCurrentCityName;
	/** 当前区的名称 **/
	protected String mCurrentDistrictName = "";
	/** 当前区的邮政编码 **/
	protected String mCurrentZipCode = "";

	/** 传入的省在 mProvinceDatas 里的位置，没有为-1 **/
	protected int province = -1;
	/** 传入的市在该省的市里的位置，没有为-1 **/
	protected int city = -1;

	/**
	 * 解析省市区的XML数据，并找出已有地区（省 where1、市 where2）的位置
	 */
	protected void initProvinceDatas_one(String where1, String where2) {
		List<String> provinceList = new ArrayList<String>();
		// These lists are replaced at each province or city start tag and stored in the maps at
		// the matching end tag, so a city's districts are saved when its tag closes.
		List<String> cityList = null;
		List<String> districtList = null;
		String provinceName = null;
		String cityName = null;
		try {
			InputStream input = getAssets().open("province_data.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("province".equals(tag)) {
						provinceName = parser.getAttributeValue(null, "name");
						provinceList.add(provinceName);
						cityList = new ArrayList<String>();
					} else if ("city".equals(tag)) {
						cityName = parser.getAttributeValue(null, "name");
						cityList.add(cityName);
						districtList = new ArrayList<String>();
					} else if ("district".equals(tag)) {
						String districtName = parser.getAttributeValue(null, "name");
						districtList.add(districtName);
						// The maps are keyed by name alone, so a district or city name that
						// appears twice keeps only the last entry read.
						mZipcodeDatasMap.put(districtName, parser.getAttributeValue(null, "zipcode"));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if ("city".equals(tag)) {
						mDistrictDatasMap.put(cityName, districtList.toArray(new String[districtList.size()]));
					} else if ("province".equals(tag)) {
						mCitisDatasMap.put(provinceName, cityList.toArray(new String[cityList.size()]));
					}
				}
				eventType = parser.next();
			}
			input.close();
		} catch (Exception e) {
			// On a read or parse error the stack trace is printed and whatever was parsed so far
			// is kept.
			e.printStackTrace();
		}
		// This is built after the try, so mProvinceDatas is set even when parsing fails, and is
		// empty in the worst case.
		mProvinceDatas = provinceList.toArray(new String[provinceList.size()]);

		// 默认当前为第一个省的第一个市、第一个区
		if (mProvinceDatas.length > 0) {
			mCurrentProviceName = mProvinceDatas[0];
			String[] cities = mCitisDatasMap.get(mCurrentProviceName);
			if (cities.length > 0) {
				mCurrentCityName = cities[0];
				String[] districts = mDistrictDatasMap.get(mCurrentCityName);
				if (districts.length > 0) {
					mCurrentDistrictName = districts[0];
					mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
				}
			}
		}

		// 已有地区的位置
		province = provinceList.indexOf(where1);
		city = -1;
		if (province > -1) {
			// For example, where1 naming the third province and where2 naming its second city
			// gives province 2 and city 1.
			city = Arrays.asList(mCitisDatasMap.get(where1)).indexOf(where2);
		}
	}
}
