/*
 * Turns JSON responses into the app's value objects: rankings, posts, topics, comments, ratings,
 * profiles, subjects, messages, images, shop items, categories and an ad. Every static parse
 * method follows one path: it opens a stream through UtilTool.getInputStream, parses it with
 * inputStream2JSONObject, and if that gives null, fetches the same path again over HTTP GET
 * through getJson. getJson reads the body with getByteArrayDataFromServer and
 * getByteArrayDataFromStream. Methods that take a list append to it and return it, so paged
 * results accumulate in the caller's list. Failures are printed rather than thrown, except in
 * getAdBlinkData, which lets exceptions reach its caller.
 */
package com.galvelor.hairshow.util;

import android.content.Context;

import com.galvelor.hairshow.vo.ADBean;
import com.galvelor.hairshow.vo.BussinessData;
import com.galvelor.hairshow.vo.Classifty;
import com.galvelor.hairshow.vo.HairData;
import com.galvelor.hairshow.vo.HuaTiData;
import com.galvelor.hairshow.vo.Info;
import com.galvelor.hairshow.vo.IntegralData;
import com.galvelor.hairshow.vo.PengData;
import com.galvelor.hairshow.vo.PersonalData;
import com.galvelor.hairshow.vo.RankData;
import com.galvelor.hairshow.vo.SeeHairInfo;
import com.galvelor.hairshow.vo.SubjectData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so no state is shared between calls. All members are static except
 * getAdBlinkData, which needs an instance.
 */
public class DataService {

	/**
	 * Performs a blocking GET on path and returns the whole body. Returns null when the URL is
	 * malformed or any I/O step throws, including an error status that makes getInputStream throw.
	 * Because it blocks on the network, callers must run it off the Android main thread.
	 */
	public static byte[] getByteArrayDataFromServer(String path){
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Only the connect phase is bounded, at 6000 ms. No read timeout is set here.
			conn.setConnectTimeout(6000);
			InputStream is = conn.getInputStream();
			// Closing is delegated: getByteArrayDataFromStream closes is in its finally block
			// whether or not the copy succeeds.
			return getByteArrayDataFromStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1. A 2500-byte body is
	 * read as 1024, 1024 and 452 bytes, then -1, giving a 2500-byte array. If a read throws, the
	 * bytes collected so far are dropped and null is returned.
	 */
	private static byte[] getByteArrayDataFromStream(InputStream is){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte [] buffer = new byte[1024];
		int len = 0;
		try {
			while(true){
				len = is.read(buffer);
				if (len==-1) break;
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Both streams are closed on success and failure alike. Closing a
			// ByteArrayOutputStream has no effect, so is.close() is the call that matters.
			try {
				is.close();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	/**
	 * Fetches path directly over HTTP and parses the body as one JSON object. Returns null when
	 * the fetch fails or the body is not an object, for example a top-level array or an HTML error
	 * page. The bytes are decoded with the platform default charset.
	 */
	public static JSONObject getJson(String path) {
		byte[] data = getByteArrayDataFromServer(path);
		JSONObject json = null;
		if (data!=null){
			String str = new String(data);
			try {
				json = new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
				json=null;
			}
		}
		return json;
	}

	/**
	 * Collects the stream's bytes with UtilTool.read and parses them as one JSON object. Returns
	 * null if reading throws or the text is not valid JSON. The parse methods treat that null as
	 * the cue to fetch the same path again with getJson.
	 */
	public static JSONObject inputStream2JSONObject(InputStream inputStream){
		byte[] data=null;
		try {
			data = UtilTool.read(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String json = new String(data);
		JSONObject object=null;
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * Reads the data array as items of pic, title and key. Returns null when no stream is
	 * available, when both parse attempts fail, or when any item lacks one of the three keys. An
	 * empty data array gives an empty list.
	 */
	public static List<RankData> parseJsonRankDataFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		// A null stream ends the call at once. The HTTP fallback through getJson is tried only
		// when a stream exists but does not parse.
		if(inputStream==null){
			return null;
		}
		List<RankData> listNew = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray arry = json.getJSONArray("data");

				listNew = new ArrayList<RankData>();
				// getString throws when a key is missing. The catch below then discards the whole
				// list rather than returning the items read before the failure.
				for (int i = 0, len = arry.length(); i < len; i++) {
					JSONObject obj = arry.getJSONObject(i);

					String pic = obj.getString("pic");
					String title = obj.getString("title");
					String key = obj.getString("key");
					RankData rd = new RankData(pic, title, key);
					listNew.add(rd);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listNew = null;
		}
		return listNew;

	}
	/**
	 * Splits the "data" array into three lists. Entry 0 goes into the first list; with ten or more
	 * entries, entries 1 to 8 go into the second and the rest into the third, otherwise every later
	 * entry goes into the second. For 12 entries the result is [ [e0], [e1..e8], [e9..e11] ]. For
	 * an empty array the outer list is empty, not null.
	 */
	public static List<List<PengData>> parseJsonRankDatazuoDetailFromString(String path, Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		List<List<PengData>> listdata = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray all=json.getJSONArray("data");
				int len=all.length();
				listdata=new ArrayList<List<PengData>>();
				List<PengData> listpd1=new ArrayList<PengData>();
				List<PengData> listpd2=new ArrayList<PengData>();
				List<PengData> listpd3=new ArrayList<PengData>();
				if(len==0){

				}else if(len==1){
					// Single entry: it becomes the only item of the first list, and the second and
					// third lists stay empty.
					JSONObject obj1=all.getJSONObject(0);

					String time1 = obj1.getString("mTime");
					String platform1 = obj1.getString("platform");
					String hair_id1 = obj1.getString("hair_id");
					String hair_uid1 = obj1.getString("hair_uid");
					String hair_title1 = obj1.getString("hair_title");
					String hair_thumb1 = obj1.getString("hair_thumb");
					String yuantu1 = obj1.getString("old_thumb");
					String integralTotal1 = obj1.getString("integralTotal");

					JSONObject jj1 = obj1.getJSONObject("userInfo");
					String hair_user_name1 = jj1.getString("hair_user_name");
					String hair_avatar1 = jj1.getString("hair_avatar");

					List<IntegralData> list=null;
					// The integral detail is read only when integralTotal is not the string "0".
					// The check compares strings, so a total written as "00" still triggers the
					// read. The list stays null both for a zero total and for an empty
					// integralDetail array.
					if(!integralTotal1.equals("0")){

						JSONArray array1=obj1.getJSONArray("integralDetail");
						if(array1==null||array1.length()==0){

						}else{
							int len1=array1.length();
							list=new ArrayList<IntegralData>();
							for(int k=0;k<len1;k++){
								JSONObject jsonob=array1.getJSONObject(k);
								String uid=jsonob.getString("uid");
								String integral=jsonob.getString("integral");
								String avatar=jsonob.getString("hair_avatar");
								IntegralData ida=new IntegralData(uid, avatar, integral);
								list.add(ida);
							}
						}
					}
					PengData rd1=new PengData(hair_uid1, hair_id1, hair_user_name1, hair_avatar1, hair_title1, time1, hair_thumb1, yuantu1, platform1, integralTotal1, list);
					listpd1.add(rd1);
				}else if(len>=10||len<=1){
					JSONObject obj1=all.getJSONObject(0);

					String time1 = obj1.getString("mTime");
					String platform1 = obj1.getString("platform");
					String hair_id1 = obj1.getString("hair_id");
					String hair_uid1 = obj1.getString("hair_uid");
					String hair_title1 = obj1.getString("hair_title");
					String hair_thumb1 = obj1.getString("hair_thumb");
					String yuantu1 = obj1.getString("old_thumb");
					String integralTotal1 = obj1.getString("integralTotal");

					JSONObject jj1 = obj1.getJSONObject("userInfo");
					String hair_user_name1 = jj1.getString("hair_user_name");
					String hair_avatar1 = jj1.getString("hair_avatar");

					List<IntegralData> list=null;
					if(!integralTotal1.equals("0")){

						JSONArray array1=obj1.getJSONArray("integralDetail");
						if(array1==null||array1.length()==0){

						}else{
							int len1=array1.length();
							list=new ArrayList<IntegralData>();
							for(int k=0;k<len1;k++){
								JSONObject jsonob=array1.getJSONObject(k);
								String uid=jsonob.getString("uid");
								String integral=jsonob.getString("integral");
								String avatar=jsonob.getString("hair_avatar");
								IntegralData ida=new IntegralData(uid, avatar, integral);
								list.add(ida);
							}
						}

					}
					PengData rd1=new PengData(hair_uid1, hair_id1, hair_user_name1, hair_avatar1, hair_title1, time1, hair_thumb1, yuantu1, platform1, integralTotal1, list);
					listpd1.add(rd1);

					// Indices 1 to 8 go into listpd2 here and 9 onward into listpd3 in the next loop.
					for(int j=1;j<9;j++){
						// getJSONObject(j) stays in range for j up to 8 because this branch
						// guarantees at least ten entries.
						JSONObject obj2=all.getJSONObject(j);

						String time2 = obj2.getString("mTime");
						String platform2 = obj2.getString("platform");
						String hair_id2 = obj2.getString("hair_id");
						String hair_uid2 = obj2.getString("hair_uid");
						String hair_title2 = obj2.getString("hair_title");
						String hair_thumb2 = obj2.getString("hair_thumb");
						String yuantu2 = obj2.getString("old_thumb");
						String integralTotal2 = obj2.getString("integralTotal");

						JSONObject jj2 = obj2.getJSONObject("userInfo");
						String hair_user_name2 = jj2.getString("hair_user_name");
						String hair_avatar2 = jj2.getString("hair_avatar");

						List<IntegralData> list2=null;
						if(!integralTotal2.equals("0")){

							JSONArray array1=obj2.getJSONArray("integralDetail");
							if(array1==null||array1.length()==0){

							}else{
								int len1=array1.length();
								list2=new ArrayList<IntegralData>();
								for(int k=0;k<len1;k++){
									JSONObject jsonob=array1.getJSONObject(k);
									String uid=jsonob.getString("uid");
									String integral=jsonob.getString("integral");
									String avatar=jsonob.getString("hair_avatar");
									IntegralData ida=new IntegralData(uid, avatar, integral);
									list2.add(ida);
								}
							}

						}
						PengData rd2=new PengData(hair_uid2, hair_id2, hair_user_name2, hair_avatar2, hair_title2, time2, hair_thumb2, yuantu2, platform2, integralTotal2, list2);
						listpd2.add(rd2);
					}
					// With exactly ten entries this loop runs once, putting index 9 alone in the
					// third list. With 25 entries the third list gets indices 9 to 24, sixteen
					// items.
					for(int jk=9;jk<len;jk++){
						JSONObject obj3=all.getJSONObject(jk);

						String time3 = obj3.getString("mTime");
						String platform3 = obj3.getString("platform");
						String hair_id3 = obj3.getString("hair_id");
						String hair_uid3 = obj3.getString("hair_uid");
						String hair_title3 = obj3.getString("hair_title");
						String hair_thumb3 = obj3.getString("hair_thumb");
						String yuantu3 = obj3.getString("old_thumb");
						String integralTotal3 = obj3.getString("integralTotal");

						JSONObject jj3 = obj3.getJSONObject("userInfo");
						String hair_user_name3 = jj3.getString("hair_user_name");
						String hair_avatar3 = jj3.getString("hair_avatar");

						List<IntegralData> list3=null;

						if(!integralTotal3.equals("0")){

							JSONArray array1=obj3.getJSONArray("integralDetail");
							if(array1==null||array1.length()==0){

							}else{
								int len1=array1.length();
								list3=new ArrayList<IntegralData>();
								for(int k=0;k<len1;k++){
									JSONObject jsonob=array1.getJSONObject(k);
									String uid=jsonob.getString("uid");
									String integral=jsonob.getString("integral");
									String avatar=jsonob.getString("hair_avatar");
									IntegralData ida=new IntegralData(uid, avatar, integral);
									list3.add(ida);
								}
							}

						}
						PengData rd2=new PengData(hair_uid3, hair_id3, hair_user_name3, hair_avatar3, hair_title3, time3, hair_thumb3, yuantu3, platform3, integralTotal3, list3);
						listpd3.add(rd2);
					}


				}else{
					// Two to nine entries: index 0 goes to the first list and all the rest to the
					// second. Six entries give [e0], [e1..e5] and an empty third list.
					JSONObject obj1=all.getJSONObject(0);

					String time1 = obj1.getString("mTime");
					String platform1 = obj1.getString("platform");
					String hair_id1 = obj1.getString("hair_id");
					String hair_uid1 = obj1.getString("hair_uid");
					String hair_title1 = obj1.getString("hair_title");
					String hair_thumb1 = obj1.getString("hair_thumb");
					String yuantu1 = obj1.getString("old_thumb");
					String integralTotal1 = obj1.getString("integralTotal");

					JSONObject jj1 = obj1.getJSONObject("userInfo");
					String hair_user_name1 = jj1.getString("hair_user_name");
					String hair_avatar1 = jj1.getString("hair_avatar");

					List<IntegralData> list=null;
					if(!integralTotal1.equals("0")){

						JSONArray array1=obj1.getJSONArray("integralDetail");
						if(array1==null||array1.length()==0){

						}else{
							int len1=array1.length();
							list=new ArrayList<IntegralData>();
							for(int k=0;k<len1;k++){
								JSONObject jsonob=array1.getJSONObject(k);
								String uid=jsonob.getString("uid");
								String integral=jsonob.getString("integral");
								String avatar=jsonob.getString("hair_avatar");
								IntegralData ida=new IntegralData(uid, avatar, integral);
								list.add(ida);
							}
						}
					}
					PengData rd1=new PengData(hair_uid1, hair_id1, hair_user_name1, hair_avatar1, hair_title1, time1, hair_thumb1, yuantu1, platform1, integralTotal1, list);
					listpd1.add(rd1);
					for(int k=1;k<len;k++){
						JSONObject obj3=all.getJSONObject(k);

						String time3 = obj3.getString("mTime");
						String platform3 = obj3.getString("platform");
						String hair_id3 = obj3.getString("hair_id");
						String hair_uid3 = obj3.getString("hair_uid");
						String hair_title3 = obj3.getString("hair_title");
						String hair_thumb3 = obj3.getString("hair_thumb");
						String yuantu3 = obj3.getString("old_thumb");
						String integralTotal3 = obj3.getString("integralTotal");

						JSONObject jj3 = obj3.getJSONObject("userInfo");
						String hair_user_name3 = jj3.getString("hair_user_name");
						String hair_avatar3 = jj3.getString("hair_avatar");

						List<IntegralData> list3=null;

						if(!integralTotal3.equals("0")){

							JSONArray array1=obj3.getJSONArray("integralDetail");
							if(array1==null||array1.length()==0){

							}else{
								int len1=array1.length();
								list3=new ArrayList<IntegralData>();
								for(int ks=0;ks<len1;ks++){
									JSONObject jsonob=array1.getJSONObject(ks);
									String uid=jsonob.getString("uid");
									String integral=jsonob.getString("integral");
									String avatar=jsonob.getString("hair_avatar");
									IntegralData ida=new IntegralData(uid, avatar, integral);
									list3.add(ida);
								}
							}

						}
						PengData rd2=new PengData(hair_uid3, hair_id3, hair_user_name3, hair_avatar3, hair_title3, time3, hair_thumb3, yuantu3, platform3, integralTotal3, list3);
						listpd2.add(rd2);
					}

				}

				// Sublists are attached only when data had entries, so callers see either all
				// three lists or none.
				if(len!=0){
					listdata.add(listpd1);
					listdata.add(listpd2);
					listdata.add(listpd3);
				}
			}
		} catch (Exception e) {
			// A missing key in any entry, in any of the branches, drops the whole result to null,
			// not just that entry.
			e.printStackTrace();
			listdata = null;
		}
		return listdata;

	}
	/**
	 * Reads a user ranking. Each item carries hair_uid, hair_avatar, all_score and all_faxings at
	 * top level, while the user name sits in a nested userInfo object. Any missing key makes the
	 * result null.
	 */
	public static List<RankData> parseJsonRankrenDataDetailFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if (inputStream==null){
			return null;
		}
		List<RankData> listdata = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray all=json.getJSONArray("data");
				listdata=new ArrayList<RankData>();
				for(int i=0,len=all.length();i<len;i++){
					JSONObject obj1=all.getJSONObject(i);

					String hair_uid1 = obj1.getString("hair_uid");
					String hair_avatar1 = obj1.getString("hair_avatar");
					String all_score1 = obj1.getString("all_score");
					String all_faxings1 = obj1.getString("all_faxings");

					JSONObject jj1 = obj1.getJSONObject("userInfo");
					String hair_user_name1 = jj1.getString("hair_user_name");

					RankData ra1=new RankData(hair_uid1, hair_user_name1, hair_avatar1, all_score1, all_faxings1);
					listdata.add(ra1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listdata = null;
		}
		return listdata;

	}
	/**
	 * Reads eid, title and thumb items when msg is "1". For any other msg the method returns null,
	 * just as on failure, so callers cannot tell an error flag from a parse error.
	 */
	public static List<SeeHairInfo> parseJsonCollectDataDetailFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}
		List<SeeHairInfo> listdata = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg1=json.getString("msg");
				if(msg1.equals("1")){
					JSONArray all=json.getJSONArray("data");
					int len=all.length();
					listdata=new ArrayList<SeeHairInfo>();
					for(int i=0;i<len;i++){
						JSONObject obj=all.getJSONObject(i);

						String title = obj.getString("title");
						String eid = obj.getString("eid");
						String thumb = obj.getString("thumb");
						SeeHairInfo hd = new SeeHairInfo(eid, title, thumb);
						listdata.add(hd);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			listdata = null;
		}
		return listdata;

	}
	/**
	 * Appends parsed items to the caller's listdata and returns that same list. A missing stream
	 * returns null rather than the list. A parse error returns the list with any items added
	 * before the failure, and a msg other than "1" returns it unchanged. A null listdata makes the
	 * first add throw; that is caught, and null comes back.
	 */
	public static List<SeeHairInfo> parseJsonCollectListDataDetailFromString(List<SeeHairInfo> listdata,String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg1=json.getString("msg");
				if(msg1.equals("1")){
					JSONArray all=json.getJSONArray("data");
					int len=all.length();
					for(int i=0;i<len;i++){
						JSONObject obj=all.getJSONObject(i);

						String title = obj.getString("title");
						String eid = obj.getString("eid");
						String thumb = obj.getString("thumb");
						SeeHairInfo hd = new SeeHairInfo(eid, title, thumb);
						listdata.add(hd);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listdata;

	}

	/**
	 * Reads posts with up to three topic strings and per-user integral details. The image keys
	 * thumb_200c, thumb_300y, thumb_300c and thumb_800y fill the constructor's image slots in that
	 * order, after integralTotal.
	 */
	public static List<PengData> parseJsonPengDataFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		List<PengData> list = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray arry = json.getJSONArray("data");
				int len = arry.length();
				list=new ArrayList<PengData>();
				for (int i = 0; i < len; i++) {
					JSONObject obj = arry.getJSONObject(i);
					// hair_topic is itself an envelope with msg and data. Its data is an object
					// keyed "0", "1" and "2", and only those three keys are read, so a fourth
					// topic is ignored.
					JSONObject hj=obj.getJSONObject("hair_topic");
					List<String> listhuati=new ArrayList<String>();
					String msg=hj.getString("msg");
					if(msg.equals("1")){
						JSONObject jsonh=hj.getJSONObject("data");
						// isNull is true both for an absent key and for a JSON null, so gaps are
						// skipped. With only keys "0" and "2" present, the list is [t0, t2].
						if(!jsonh.isNull("0")){
							String s1=jsonh.getString("0");
							listhuati.add(s1);
						}
						if(!jsonh.isNull("1")){
							String s2=jsonh.getString("1");
							listhuati.add(s2);
						}
						if(!jsonh.isNull("2")){
							String s3=jsonh.getString("2");
							listhuati.add(s3);
						}
					}else{
						// A topic msg other than "1" yields a null topic list, not an empty one.
						listhuati=null;
					}
					String uid = obj.getString("uid");
					String eid = obj.getString("eid");
					String username = obj.getString("username");
					String avatar = obj.getString("avatar");
					String title = obj.getString("title");
					String mTime = obj.getString("mTime");
					String integraltotal = obj.getString("integralTotal");
					String platform = obj.getString("platform");
					String wyuantu = obj.getString("thumb_800y");
					String wsmall = obj.getString("thumb_300c");
					String yuantu = obj.getString("thumb_300y");
					String small = obj.getString("thumb_200c");
					// Here the integral list is empty, never null, for a zero total. The appending
					// variant uses null instead.
					List<IntegralData> listdata=new ArrayList<IntegralData>();
					if(!integraltotal.equals("0")){
						// A non-zero total with no integralDetail key throws here, and the whole
						// result becomes null.
						JSONArray jsonarry=obj.getJSONArray("integralDetail");
						int lenarry=jsonarry.length();
						for(int j=0;j<lenarry;j++){
							JSONObject jsonobj=jsonarry.getJSONObject(j);
							String uid1=jsonobj.getString("uid");
							String avatar1=jsonobj.getString("hair_avatar");
							String integral=jsonobj.getString("integral");
							IntegralData id=new IntegralData(uid1, avatar1, integral);
							listdata.add(id);
						}
					}
					PengData pd = new PengData(uid, eid, username, avatar,title, mTime, integraltotal, small, yuantu,wsmall,wyuantu,platform,listdata,listhuati);
					list.add(pd);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}
	/**
	 * Appends posts to listnew using the same item layout as parseJsonPengDataFromString. Returns
	 * null only when no stream is available. A failing item stops the loop, but the items appended
	 * before it stay in listnew.
	 */
	public static List<PengData> parseJsonPengListDataFromString(List<PengData> listnew,String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray arry = json.getJSONArray("data");
				int len = arry.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = arry.getJSONObject(i);
					JSONObject hj=obj.getJSONObject("hair_topic");
					List<String> listhuati=new ArrayList<String>();
					String msg=hj.getString("msg");
					if(msg.equals("1")){
						JSONObject jsonh=hj.getJSONObject("data");
						if(!jsonh.isNull("0")){
							String s1=jsonh.getString("0");
							listhuati.add(s1);
						}
						if(!jsonh.isNull("1")){
							String s2=jsonh.getString("1");
							listhuati.add(s2);
						}
						if(!jsonh.isNull("2")){
							String s3=jsonh.getString("2");
							listhuati.add(s3);
						}
					}else{
						listhuati=null;
					}
					String uid = obj.getString("uid");
					String eid = obj.getString("eid");
					String username = obj.getString("username");
					String avatar = obj.getString("avatar");
					String title = obj.getString("title");
					String mTime = obj.getString("mTime");
					String integraltotal = obj.getString("integralTotal");
					String platform = obj.getString("platform");
					String wyuantu = obj.getString("thumb_800y");
					String wsmall = obj.getString("thumb_300c");
					String yuantu = obj.getString("thumb_300y");
					String small = obj.getString("thumb_200c");
					// Null for a zero total, whereas the first-page parser gives an empty list.
					// Code that shows both pages must accept either.
					List<IntegralData> listdata=null;
					if(!integraltotal.equals("0")){
						listdata=new ArrayList<IntegralData>();
						JSONArray jsonarry=obj.getJSONArray("integralDetail");
						int lenarry=jsonarry.length();
						for(int j=0;j<lenarry;j++){
							JSONObject jsonobj=jsonarry.getJSONObject(j);
							String uid1=jsonobj.getString("uid");
							String avatar1=jsonobj.getString("hair_avatar");
							String integral=jsonobj.getString("integral");
							IntegralData id=new IntegralData(uid1, avatar1, integral);
							listdata.add(id);
						}
					}
					PengData pd = new PengData(uid, eid, username, avatar,title, mTime, integraltotal, small, yuantu,wsmall,wyuantu,platform,listdata,listhuati);
					listnew.add(pd);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listnew;

	}
	/**
	 * Reads one post from data when msg is "1"; any other msg, or any failure, returns null. uid
	 * comes from the post's hair_uid, while the user name, avatar and platform come from the
	 * nested userInfo.
	 */
	public static PengData parseJsonPengdetailFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		PengData pd = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");
				if(msg.equals("1")){
					JSONObject obj = json.getJSONObject("data");

					String uid = obj.getString("hair_uid");
					String title = obj.getString("hair_title");
					String mTime = obj.getString("mTime");
					String integraltotal = obj.getString("integralTotal");
					String yuantu = obj.getString("thumb");
					String small = obj.getString("xiaotu");

					JSONObject jj=obj.getJSONObject("userInfo");
					String username=jj.getString("hair_user_name");
					String avatar=jj.getString("hair_avatar");
					String platform=jj.getString("hair_platform");

					// Empty rather than null when integralTotal is "0", so the detail view always
					// gets a list.
					List<IntegralData> listdata=new ArrayList<IntegralData>();
					if(!integraltotal.equals("0")){
						JSONArray jsonarry=obj.getJSONArray("integralDetail");
						int lenarry=jsonarry.length();
						for(int j=0;j<lenarry;j++){
							JSONObject jsonobj=jsonarry.getJSONObject(j);
							String uid1=jsonobj.getString("uid");
							String avatar1=jsonobj.getString("hair_avatar");
							String integral=jsonobj.getString("integral");
							IntegralData id=new IntegralData(uid1, avatar1, integral);
							listdata.add(id);
						}
					}
					// This constructor takes no post id. small is filled from xiaotu and yuantu
					// from thumb.
					pd = new PengData(uid, username, avatar, title, mTime, small, yuantu,platform, integraltotal, listdata);}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pd = null;
		}
		return pd;

	}
	/**
	 * Reads topic entries of title and listid. There is no msg check, so a response without data
	 * throws inside the try and yields null.
	 */
	public static List<HuaTiData> parseJsonAddHuaTiFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		List<HuaTiData> list = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray arry = json.getJSONArray("data");
				list=new ArrayList<HuaTiData>();
				int len = arry.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = arry.getJSONObject(i);
					String title = obj.getString("title");
					String listid = obj.getString("listid");
					HuaTiData ht=new HuaTiData(title, listid);
					list.add(ht);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}
	/**
	 * Reads a topic's posts when msg is "1". The post id comes from hair_id, uid and platform from
	 * userInfo, and hair_thumb and hair_300y fill the small and large image fields.
	 */
	public static List<PengData> parseJsonHuattiFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		List<PengData> list = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");
				if(msg.equals("1")){
					list=new ArrayList<PengData>();
					JSONArray arry = json.getJSONArray("data");
					int len = arry.length();

					for (int i = 0; i < len; i++) {
						JSONObject obj = arry.getJSONObject(i);
						String eid = obj.getString("hair_id");
						String title = obj.getString("hair_title");
						String mTime = obj.getString("mTime");
						String integraltotal = obj.getString("integralTotal");
						String small = obj.getString("hair_thumb");
						String yuantu = obj.getString("hair_300y");

						JSONObject jj=obj.getJSONObject("userInfo");
						String username=jj.getString("hair_user_name");
						String avatar=jj.getString("hair_avatar");
						String platform=jj.getString("hair_platform");
						String uid=jj.getString("hair_uid");

						// Empty, not null, for a zero total. The appending twin below does the
						// same, so both pages agree.
						List<IntegralData> listdata=new ArrayList<IntegralData>();
						if(!integraltotal.equals("0")){
							JSONArray jsonarry=obj.getJSONArray("integralDetail");
							int lenarry=jsonarry.length();
							for(int j=0;j<lenarry;j++){
								JSONObject jsonobj=jsonarry.getJSONObject(j);
								String uid1=jsonobj.getString("uid");
								String avatar1=jsonobj.getString("hair_avatar");
								String integral=jsonobj.getString("integral");
								IntegralData id=new IntegralData(uid1, avatar1, integral);
								listdata.add(id);
							}
						}
						PengData pd = new PengData(uid, eid, username, avatar, title, mTime,small, yuantu,platform,integraltotal,listdata);
						list.add(pd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list= null;
		}
		return list;
	}
	/**
	 * Appending twin of parseJsonHuattiFromString. It adds to listnew in place and returns it, or
	 * returns null when no stream is available.
	 */
	public static List<PengData> parseJsonHuattiListFromString(List<PengData> listnew,String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");
				if(msg.equals("1")){

					JSONArray arry = json.getJSONArray("data");
					int len = arry.length();

					for (int i = 0; i < len; i++) {
						JSONObject obj = arry.getJSONObject(i);
						String eid = obj.getString("hair_id");
						String title = obj.getString("hair_title");
						String mTime = obj.getString("mTime");
						String integraltotal = obj.getString("integralTotal");
						String small = obj.getString("hair_thumb");
						String yuantu = obj.getString("hair_300y");

						JSONObject jj=obj.getJSONObject("userInfo");
						String username=jj.getString("hair_user_name");
						String avatar=jj.getString("hair_avatar");
						String platform=jj.getString("hair_platform");
						String uid=jj.getString("hair_uid");

						List<IntegralData> listdata=new ArrayList<IntegralData>();
						if(!integraltotal.equals("0")){
							JSONArray jsonarry=obj.getJSONArray("integralDetail");
							int lenarry=jsonarry.length();
							for(int j=0;j<lenarry;j++){
								JSONObject jsonobj=jsonarry.getJSONObject(j);
								String uid1=jsonobj.getString("uid");
								String avatar1=jsonobj.getString("hair_avatar");
								String integral=jsonobj.getString("integral");
								IntegralData id=new IntegralData(uid1, avatar1, integral);
								listdata.add(id);
							}
						}
						PengData pd = new PengData(uid, eid, username, avatar, title, mTime,small, yuantu,platform,integraltotal,listdata);
						listnew.add(pd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listnew;
	}
	/**
	 * Reads rating entries when msg is "1". The constructor order is integral, uid, name, time,
	 * avatar, which differs from the order the keys are read in, so keep the two in step when
	 * editing.
	 */
	public static List<PengData> parseJsonRateDataFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		List<PengData> list = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");
				if(msg.equals("1")){
					list=new ArrayList<PengData>();
					JSONArray arry = json.getJSONArray("data");

					for (int i = 0, len = arry.length(); i < len; i++) {
						JSONObject obj = arry.getJSONObject(i);
						String integral = obj.getString("integral");
						String time = obj.getString("time");
						String uid = obj.getString("hair_uid");
						String name = obj.getString("hair_user_name");
						String avatar = obj.getString("hair_avatar");

						PengData pd = new PengData(integral, uid, name, time, avatar);
						list.add(pd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}
	/**
	 * Appending twin of parseJsonRateDataFromString. Items parsed before a failure remain in
	 * listnew, and a msg other than "1" returns listnew unchanged.
	 */
	public static List<PengData> parseJsonRateListDataFromString(List<PengData> listnew,String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");
				if(msg.equals("1")){
					JSONArray arry = json.getJSONArray("data");
					int len = arry.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = arry.getJSONObject(i);
						String integral = obj.getString("integral");
						String time = obj.getString("time");
						String uid = obj.getString("hair_uid");
						String name = obj.getString("hair_user_name");
						String avatar = obj.getString("hair_avatar");

						PengData pd = new PengData(integral, uid, name, time, avatar);
						listnew.add(pd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listnew;

	}
	/**
	 * Reads comments when msg is "1". The text, time, listid and post id come from each item; the
	 * author's uid, name and avatar come from its userInfo.
	 */
	public static List<PengData> parseJsonCommentDataFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		List<PengData> list = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");
				if(msg.equals("1")){
					list=new ArrayList<PengData>();
					JSONArray arry = json.getJSONArray("data");
					int len = arry.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = arry.getJSONObject(i);
						String comment = obj.getString("discuss_content");
						String time = obj.getString("discuss_time");
						String listid = obj.getString("listid");
						String eid = obj.getString("discuss_eid");

						JSONObject hj=obj.getJSONObject("userInfo");
						String uid = hj.getString("hair_uid");
						String name = hj.getString("hair_user_name");
						String avatar = hj.getString("hair_avatar");

						// The argument order is comment, uid, eid, name, time, avatar, listid. All
						// are Strings, so a swap still compiles; check it against the PengData
						// constructor.
						PengData pd = new PengData(comment, uid, eid, name, time, avatar, listid);
						list.add(pd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}
	/**
	 * Appending twin of parseJsonCommentDataFromString, with the same null-on-missing-stream and
	 * keep-partial-on-error rules as the other appending parsers.
	 */
	public static List<PengData> parseJsonCommentListDataFromString(List<PengData> listnew,String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");
				if(msg.equals("1")){
					JSONArray arry = json.getJSONArray("data");
					int len = arry.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = arry.getJSONObject(i);
						String comment = obj.getString("discuss_content");
						String time = obj.getString("discuss_time");
						String listid = obj.getString("listid");
						String eid = obj.getString("discuss_eid");

						JSONObject hj=obj.getJSONObject("userInfo");
						String uid = hj.getString("hair_uid");
						String name = hj.getString("hair_user_name");
						String avatar = hj.getString("hair_avatar");

						PengData pd = new PengData(comment, uid, eid, name, time, avatar, listid);
						listnew.add(pd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listnew;

	}
	/**
	 * Reads topic groups. Each data entry has a hair_topic name and a detail array of posts, and
	 * becomes one HuaTiData holding both. Each post carries its author's profile from userInfo:
	 * barber, sex, hair_qq, phone, area and platform.
	 */
	public static List<HuaTiData> parseJsonXPFromString(String path, Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if (inputStream==null) {
			return null;
		}
		List<HuaTiData> listhd = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray arry = json.getJSONArray("data");
				listhd = new ArrayList<HuaTiData>();
				List<PengData> list=null;
				for(int i=0,len=arry.length();i<len;i++){
					JSONObject objec=arry.getJSONObject(i);
					String topic = objec.getString("hair_topic");
					JSONArray ary=objec.getJSONArray("detail");
					int le=ary.length();
					// A fresh list is made for each group, so each HuaTiData keeps only its own
					// posts even though the variable is declared outside the loop.
					list=new ArrayList<PengData>();
					for(int j=0;j<le;j++){
						JSONObject oj=ary.getJSONObject(j);
						String eid = oj.getString("hair_id");
						String title=oj.getString("hair_title");
						String time= oj.getString("mTime");
						String xiaotu=oj.getString("hair_thumb");
						String yuantu=oj.getString("hair_300y");
						String integraltotal=oj.getString("integralTotal");

						JSONObject obj=oj.getJSONObject("userInfo");
						String uid=obj.getString("hair_uid");
						String username=obj.getString("hair_user_name");
						String avatar=obj.getString("hair_avatar");
						String barber=obj.getString("hair_barber");
						String gender=obj.getString("hair_sex");
						String qq =obj.getString("hair_qq");
						String tell=obj.getString("hair_tel");
						String address=obj.getString("hair_area");
						String platform=obj.getString("hair_platform");

						List<IntegralData> listdata=new ArrayList<IntegralData>();
						// For a zero total the detail array is not read and the list stays empty.
						// For any other total, a missing integralDetail throws and the whole
						// result becomes null.
						if(!integraltotal.equals("0")){
							JSONArray jsonarry=oj.getJSONArray("integralDetail");
							int lenarry=jsonarry.length();
							for(int k=0;k<lenarry;k++){
								JSONObject jsonobj=jsonarry.getJSONObject(k);
								String uid1=jsonobj.getString("uid");
								String avatar1=jsonobj.getString("hair_avatar");
								String integral=jsonobj.getString("integral");
								IntegralData id=new IntegralData(uid1, avatar1, integral);
								listdata.add(id);
							}
						}

						PengData pd= new PengData(uid, eid, title, time, xiaotu, yuantu,integraltotal, username, avatar, barber, gender, qq, tell, address,platform,listdata);
						list.add(pd);
					}
					HuaTiData hd = new HuaTiData(topic, list);
					listhd.add(hd);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listhd = null;
		}
		return listhd;

	}
	/**
	 * Appends one HuaTiData per group to listhd. A group that fails partway is not added, but
	 * groups completed before it stay.
	 */
	public static List<HuaTiData> parseJsonXPListFromString(List<HuaTiData> listhd, String path, Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray arry = json.getJSONArray("data");
				int len=arry.length();
				for(int i=0;i<len;i++){
					JSONObject objec=arry.getJSONObject(i);
					String topic = objec.getString("hair_topic");
					JSONArray ary=objec.getJSONArray("detail");
					List<PengData> list=new ArrayList<PengData>();
					int le=ary.length();
					for(int j=0;j<le;j++){
						JSONObject oj=ary.getJSONObject(j);
						String eid = oj.getString("hair_id");
						String title=oj.getString("hair_title");
						String time= oj.getString("mTime");
						String xiaotu=oj.getString("hair_thumb");
						String yuantu=oj.getString("hair_300y");
						String integraltotal=oj.getString("integralTotal");

						JSONObject obj=oj.getJSONObject("userInfo");
						String uid=obj.getString("hair_uid");
						String username=obj.getString("hair_user_name");
						String avatar=obj.getString("hair_avatar");
						String barber=obj.getString("hair_barber");
						String gender=obj.getString("hair_sex");
						String qq =obj.getString("hair_qq");
						String tell=obj.getString("hair_tel");
						String address=obj.getString("hair_area");
						String platform=obj.getString("hair_platform");

						List<IntegralData> listdata=new ArrayList<IntegralData>();
						if(!integraltotal.equals("0")){
							JSONArray jsonarry=oj.getJSONArray("integralDetail");
							int lenarry=jsonarry.length();
							for(int k=0;k<lenarry;k++){
								JSONObject jsonobj=jsonarry.getJSONObject(k);
								String uid1=jsonobj.getString("uid");
								String avatar1=jsonobj.getString("hair_avatar");
								String integral=jsonobj.getString("integral");
								IntegralData id=new IntegralData(uid1, avatar1, integral);
								listdata.add(id);
							}
						}

						PengData pd= new PengData(uid, eid, title, time, xiaotu, yuantu,integraltotal, username, avatar, barber, gender, qq, tell, address,platform,listdata);
						list.add(pd);
					}
					HuaTiData hd = new HuaTiData(topic, list);
					listhd.add(hd);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listhd;

	}
	/**
	 * Reads a user profile and that user's posts grouped by keyTime. The profile is built from
	 * userinfo before msg is checked, so it is returned even when msg is not "1"; in that case the
	 * map and key list are null.
	 */
	public static PersonalData parseJsonPersonalFromString(String path, Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}
		PersonalData pd=null;
		Info info;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");
				// This response uses the key userinfo, all lowercase. A missing userinfo or any
				// profile field makes the whole result null.
				JSONObject obj = json.getJSONObject("userinfo");
				String username=obj.getString("hair_user_name");
				String avatar =obj.getString("hair_avatar");
				String barber=obj.getString("hair_barber");
				String gender =obj.getString("hair_sex");
				String qq=obj.getString("hair_qq");
				String tell=obj.getString("hair_tel");
				String address=obj.getString("hair_area");
				String platform=obj.getString("hair_platform");
				String total=obj.getString("sumIntegral");
				String barberid=obj.getString("hair_barber_id");

				info = new Info(address, avatar, username, gender, tell, qq, barber, barberid, platform, total);
				if(msg.equals("1")){
					JSONArray groups = json.getJSONArray("data");
					int len = groups.length();

					// map holds each group's posts by keyTime, and liststr keeps the keys in
					// response order, since HashMap has none. A keyTime repeated in one response
					// appears twice in liststr, and its second group replaces the first in map.
					Map<String,List<PengData>> map=new HashMap<String, List<PengData>>();
					List<String> liststr=new ArrayList<String>();
					for(int i=0;i<len;i++){

						JSONObject group=groups.getJSONObject(i);
						String key=group.getString("keyTime");
						liststr.add(key);
						JSONArray ay=group.getJSONArray("value");

						int le=ay.length();
						List<PengData> listpd=new ArrayList<PengData>();
						for(int j=0;j<le;j++){

							JSONObject objj=(JSONObject) ay.get(j); 
							String eid = objj.getString("hair_id"); 
							String title = objj.getString("hair_title"); 
							String small = objj.getString("hair_thumb"); 
							String yuantu= objj.getString("old_thumb"); 
							String time = objj.getString("hair_mTime");
							String integralTotal=objj.getString("hair_hot_all");

							// The post's total is filled from hair_hot_all, and its time from
							// hair_mTime.
							PengData pda=new PengData(eid, title, time, small, yuantu,integralTotal);
							listpd.add(pda);
						}
						map.put(key, listpd);
					}
					pd=new PersonalData(info, map, liststr);

				}else if(msg.equals("-1")){
					pd=new PersonalData(info, null, null);
				}else{
					pd=new PersonalData(info, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pd=null;
		}
		return pd;
	}
	/**
	 * Merges the next page into the caller's map and liststr, changing both in place. With map
	 * {a:[p1]} and a page holding groups a:[p2] and b:[p3], map becomes {a:[p1,p2], b:[p3]} and
	 * liststr gains only b. Returns null unless msg is "1". After a partial failure, map may
	 * already hold new posts while null is returned.
	 */
	public static PersonalData parseJsonPersonallistFromString(String path, Context context,Map<String,List<PengData>> map,List<String> liststr){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		PersonalData pd=null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");

				if(msg.equals("1")){
					JSONArray groups = json.getJSONArray("data");
					int len = groups.length();
					for(int i=0;i<len;i++){

						JSONObject group=groups.getJSONObject(i);
						String key=group.getString("keyTime");
						// An existing key's list is reused, so new posts are appended to the same
						// list object the caller already displays.
						List<PengData> listpd=map.get(key);
						if(listpd==null){
							listpd=new ArrayList<PengData>();
							liststr.add(key);
						}
						JSONArray ay=group.getJSONArray("value");
						int le=ay.length();
						for(int j=0;j<le;j++){

							JSONObject objj=(JSONObject) ay.get(j); 
							String eid = objj.getString("hair_id"); 
							String title = objj.getString("hair_title"); 
							String small = objj.getString("hair_thumb"); 
							String yuantu= objj.getString("old_thumb"); 
							String time = objj.getString("hair_mTime");
							String integralTotal=objj.getString("hair_hot_all");

							PengData pda=new PengData(eid, title, time, small, yuantu,integralTotal);
							listpd.add(pda);
						}
						map.put(key, listpd);
					}
					// The map and liststr given here are the caller's own instances, already
					// updated above.
					pd=new PersonalData(map, liststr);

				}else if(msg.equals("-1")){
					pd=null;
				}else{
					pd=null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}
	/**
	 * Reads viewed items of eid, xiaotu, title and mTime with no msg check. An empty data array
	 * gives an empty list.
	 */
	public static List<SeeHairInfo> parseJsonSeeFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}
		List<SeeHairInfo> listdata = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray data = json.getJSONArray("data");
				listdata = new ArrayList<SeeHairInfo>();
				for (int i = 0, len = data.length(); i < len; i++) {
					JSONObject obj = data.getJSONObject(i);
					String eid = obj.getString("eid");
					String xiaotu = obj.getString("xiaotu");
					String title = obj.getString("title");
					String mtime= obj.getString("mTime");
					SeeHairInfo newsInfo1=new SeeHairInfo(eid, title, xiaotu, mtime);
					listdata.add(newsInfo1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listdata = null;
		}
		return listdata;

	}
	/**
	 * Appending variant; here the list parameter comes after path. Returns null only when no
	 * stream is available.
	 */
	public static List<SeeHairInfo> parseJsonSeelistFromString(String path,List<SeeHairInfo> listdata,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray data = json.getJSONArray("data");
				for (int i = 0, len = data.length(); i < len; i++) {
					JSONObject obj = data.getJSONObject(i);
					String eid = obj.getString("eid");
					String xiaotu = obj.getString("xiaotu");
					String title = obj.getString("title");
					String mtime= obj.getString("mTime");
					SeeHairInfo newsInfo1=new SeeHairInfo(eid, title, xiaotu, mtime);
					listdata.add(newsInfo1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listdata;

	}
	/**
	 * Reads subject entries with seven string fields each, including detail_url and detail_des.
	 * Any missing field makes the whole result null.
	 */
	public static List<SubjectData> parseJsonZhuanTiFromString(String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}
		List<SubjectData> listzt = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray arry = json.getJSONArray("data");

				listzt = new ArrayList<SubjectData>();
				for (int i = 0, len = arry.length(); i < len; i++) {
					JSONObject obj = arry.getJSONObject(i);
					String listid= obj.getString("listid");
					String title=obj.getString("title");
					String categroy = obj.getString("categroy");
					String addtime = obj.getString("addtime");
					String image= obj.getString("image");
					String detail_url = obj.getString("detail_url");
					String detail_des=obj.getString("detail_des");
					SubjectData zt=new SubjectData(listid, title, categroy, addtime, image, detail_url, detail_des);
					listzt.add(zt);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listzt = null;
		}
		return listzt;

	}
	/**
	 * Appends subjects to listnew in place. Items parsed before a failure are kept.
	 */
	public static List<SubjectData> parseJsonZhuanTiListFromString(List<SubjectData> listnew,String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray arry = json.getJSONArray("data");

				for (int i = 0, len = arry.length(); i < len; i++) {
					JSONObject obj = arry.getJSONObject(i);
					String listid= obj.getString("listid");
					String title=obj.getString("title");
					String categroy = obj.getString("categroy");
					String addtime = obj.getString("addtime");
					String image= obj.getString("image");
					String detail_url = obj.getString("detail_url");
					String detail_des=obj.getString("detail_des");
					SubjectData zt=new SubjectData(listid, title, categroy, addtime, image, detail_url, detail_des);
					listnew.add(zt);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listnew;

	}
	/**
	 * Reads message entries when msg is "1". Items without an action key, or with a null action,
	 * are skipped rather than failing, so the list can be shorter than data.
	 */
	public static List<IntegralData> parseJsonXiaoxiFromString(String path, Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}
		List<IntegralData> list = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");
				if(msg.equals("1")){
					list=new ArrayList<IntegralData>();
					JSONArray array=json.getJSONArray("data");
					int len=array.length();
					for(int i=0;i<len;i++){
						// The cast assumes each data element is an object. A non-object throws
						// ClassCastException, which the catch turns into null.
						JSONObject obj= (JSONObject) array.get(i);

						if(!obj.isNull("action")){
							String action=obj.getString("action");
							String integral=obj.getString("integral");
							String time=obj.getString("mTime");
							String eid=obj.getString("faxingEid");
							JSONObject user=obj.getJSONObject("userInfo");
							String uid=user.getString("hair_uid");
							String avatar=user.getString("hair_avatar");
							String name=user.getString("hair_user_name");
							IntegralData id=new IntegralData(uid, name, eid, avatar, integral, action, time);
							list.add(id);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}
	/**
	 * Appending variant with the same skip rule for entries without an action. Returns null only
	 * when no stream is available.
	 */
	public static List<IntegralData> parseJsonXiaoxiListFromString(List<IntegralData> list,String path,Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}

		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg=json.getString("msg");
				if(msg.equals("1")){

					JSONArray array=json.getJSONArray("data");
					int len=array.length();
					for(int i=0;i<len;i++){
						JSONObject obj=(JSONObject) array.get(i);

						if(!obj.isNull("action")){
							String action=obj.getString("action");
							String integral=obj.getString("integral");
							String time=obj.getString("mTime");
							String eid=obj.getString("faxingEid");
							JSONObject user=obj.getJSONObject("userInfo");
							String uid=user.getString("hair_uid");
							String avatar=user.getString("hair_avatar");
							String name=user.getString("hair_user_name");
							IntegralData id=new IntegralData(uid, name, eid, avatar, integral, action, time);
							list.add(id);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}
	/**
	 * Reads a post's images into three parallel lists, one entry per data item, so index i in each
	 * list refers to the same item. list_pic receives each item's yuantu value and list_picy its
	 * old_thumb value. An empty data array gives a HairData with three empty lists.
	 */
	public static HairData parseJsonHairInfoFromString(String path, Context context){

		InputStream inputStream = UtilTool.getInputStream(path, context);
		if(inputStream==null){
			return null;
		}
		HairData hd=null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				JSONArray arry = json.getJSONArray("data");
				List<String> list_pic=new ArrayList<String>();
				List<String> list_picy=new ArrayList<String>();
				List<String> list_detail=new ArrayList<String>();
				int len=arry.length();
				for(int i=0;i<len;i++){
					JSONObject obj=arry.getJSONObject(i);
					String xiaotu=obj.getString("yuantu");
					String yuantu=obj.getString("old_thumb");
					String detail=obj.getString("detail");
					list_picy.add(yuantu);
					list_pic.add(xiaotu);
					list_detail.add(detail);
				}
				hd=new HairData(list_detail, list_pic, list_picy);

			}
		} catch (Exception e) {
			e.printStackTrace();
			hd=null;
		}
		return hd;

	}


	/**
	 * Items sit two levels down, under data.data, and are read only when msg is "1". cacheMode is
	 * passed through to UtilTool.getInputStream.
	 */
	public static List<BussinessData> parseJsonBroadDataFromString(String path,Context context,int cacheMode){

		InputStream inputStream = UtilTool.getInputStream(path, context, cacheMode);
		if(inputStream==null){
			return null;
		}
		List<BussinessData> list = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg = json.getString("msg");
				if(msg.equals("1")){
					JSONObject jjo=json.getJSONObject("data");

					JSONArray arry = jjo.getJSONArray("data");

					list = new ArrayList<BussinessData>();
					for(int i=0,len=arry.length();i<len;i++){
						JSONObject obj = arry.getJSONObject(i);
						String middle = obj.getString("iphoneimg");
						String small = obj.getString("iphonezimg");
						String title = obj.getString("title");
						String url = obj.getString("link");
						// The constructor order is small, middle, title, url: iphonezimg fills
						// small and iphoneimg fills middle.
						BussinessData rd = new BussinessData(small, middle, title, url);
						list.add(rd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}
	/**
	 * Reads shop items from data.list when msg is "1". cacheMode is passed to
	 * UtilTool.getInputStream. Any other msg returns null.
	 */
	public static List<BussinessData> parseJsonDataFromString(String path,Context context,int cacheMode){

		InputStream inputStream = UtilTool.getInputStream(path, context, cacheMode);
		if(inputStream==null){
			return null;
		}
		List<BussinessData> list = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg = json.getString("msg");
				if(msg.equals("1")){
					JSONObject jjo=json.getJSONObject("data");

					JSONArray arry = jjo.getJSONArray("list");

					list = new ArrayList<BussinessData>();
					for(int i=0,len=arry.length();i<len;i++){
						JSONObject obj = arry.getJSONObject(i);
						String num_iid = obj.getString("num_iid");
						String title = obj.getString("title");
						String pic_url = obj.getString("pic_url");
						String now_price = obj.getString("now_price");
						String origin_price = obj.getString("origin_price");
						String discount=obj.getString("discount");
						// origin_price is passed before now_price, the reverse of the order the
						// two are read in.
						BussinessData bd = new BussinessData(num_iid, pic_url, title, origin_price, now_price, discount);
						list.add(bd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}
	/**
	 * Appends shop items to list in place. Returns null only when no stream is available;
	 * otherwise it returns list with whatever was added.
	 */
	public static List<BussinessData> parseJsonDataListDataFromString(List<BussinessData> list,String path,Context context,int cacheMode){

		InputStream inputStream = UtilTool.getInputStream(path, context, cacheMode);
		if(inputStream==null){
			return null;
		}
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}

			if (json != null && (!json.equals(""))) {
				String msg = json.getString("msg");
				if(msg.equals("1")){

					JSONObject jjo=json.getJSONObject("data");

					JSONArray arry = jjo.getJSONArray("list");

					for(int i=0,len=arry.length();i<len;i++){
						JSONObject obj = arry.getJSONObject(i);
						String num_iid = obj.getString("num_iid");
						String title = obj.getString("title");
						String pic_url = obj.getString("pic_url");
						String now_price = obj.getString("now_price");
						String origin_price = obj.getString("origin_price");
						String discount=obj.getString("discount");
						BussinessData bd = new BussinessData(num_iid, pic_url, title, origin_price, now_price, discount);
						list.add(bd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Reads a two-level category tree. Each data entry's h1 object gives the parent title and cid,
	 * and its h2 array gives children with title, cid and pic. A child without pic, or a parent
	 * without h2, makes the whole result null.
	 */
	public static List<Classifty> parseJsonClassiftyDataFromString(String path,Context context,int cacheMode){

		InputStream inputStream = UtilTool.getInputStream(path, context, cacheMode);
		if(inputStream==null){
			return null;
		}
		List<Classifty> list = null;
		try {
			JSONObject json = inputStream2JSONObject(inputStream);
			if(json==null){
				json = getJson(path);
			}
			if (json != null && (!json.equals(""))) {
				String msg = json.getString("msg");

				if(msg.equals("1")){
					JSONArray jjo=json.getJSONArray("data");
					int len=jjo.length();
					list = new ArrayList<Classifty>();

					for(int i=0;i<len;i++){
						JSONObject obj = jjo.getJSONObject(i);
						JSONObject  j1=obj.getJSONObject("h1");
						String title1 = j1.getString("title");
						String cid1 = j1.getString("cid");
						List<Classifty> listcy=new ArrayList<Classifty>();

						JSONArray arry = obj.getJSONArray("h2");
						int le=arry.length();

						for(int j=0;j<le;j++){
							JSONObject obj2 = arry.getJSONObject(j);
							String title2 = obj2.getString("title");
							String cid2= obj2.getString("cid");
							String pic = obj2.getString("pic");
							Classifty cf=new Classifty(title2, cid2, pic);
							listcy.add(cf);
						}
						// Parents use the list-taking constructor and children the picture-taking
						// one, so a parent carries no picture.
						Classifty cfty=new Classifty(title1, cid1, listcy);
						list.add(cfty);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}

	/**
	 * Looks up the ad for app_id among entries whose brand is "2". A null or empty app_id returns
	 * null before any request. Exceptions are not caught here, so a missing list key or an
	 * unparsable body reaches the caller. Because this is an instance method, callers need a
	 * DataService object.
	 */
	public ADBean getAdBlinkData(Context ctx, String app_id) throws Exception{
		if (app_id == null || "".equals(app_id)) return null;
		ADBean adBean = null;

		InputStream inputStream = new DataLoader(ctx).getData(HttpUrl.adBPath);
		if(inputStream == null) return null;        //网络的连接失败
		JSONObject jsonObject = inputStream2JSONObject(inputStream);
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonOb = jsonArray.getJSONObject(i);
			// The first matching entry wins; later entries with the same app_id are ignored.
			if (app_id.equals(jsonOb.getString("app_id")) && "2".equals(jsonOb.getString("brand"))) {
				adBean = new ADBean(jsonOb.getString("img"), jsonOb.getString("url"), jsonOb.getString("advertisement"), jsonOb.getString("packagename"));
				break;
			}
		}

		// 没有对应的广告时取 app_id 为 10086 的默认广告
		if (adBean == null) {
			// The fallback pass also requires brand "2". If neither pass matches, null is
			// returned.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonOb = jsonArray.getJSONObject(i);
				if ("10086".equals(jsonOb.getString("app_id")) && "2".equals(jsonOb.getString("brand"))) {
					adBean = new ADBean(jsonOb.getString("img"), jsonOb.getString("url"), jsonOb.getString("advertisement"), jsonOb.getString("packagename"));
					break;
				}
			}
		}
		return adBean;
	}
}
