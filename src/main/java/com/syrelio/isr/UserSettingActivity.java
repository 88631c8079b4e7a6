/*
 * Runs either a driver-registration screen or a plain settings screen, chosen by the "TubPon"
 * preference read in onCreate. In "Pon" mode it fetches the organisation and cell-provider lists
 * in the background and builds a device id from the phone's device id. SettingsFragment and its
 * change listener copy the edited preferences into static fields. Continued checks those fields
 * and posts them to the server. JSONAsyncTask carries every request, and onPostExecute routes each
 * reply by its "status" code. The fragment reads TubPon, sharedPref and defaultOrg as shared
 * static state, so onCreate must set them before the fragment is created.
 */
package com.syrelio.isr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends PreferenceActivity {

	/**
	 * Only "Pon", "Tub" and "A2270" select a screen; any other value, including the empty default,
	 * loads no preferences and makes Continued do nothing.
	 */
	private static String TubPon;// Tub, Pon or A2270
	static TextView message;
	/**
	 * Static copies of the form values and device data; Continued reads them, so the fragment and
	 * listener must keep them current.
	 */
	static String Fname,Lname,PhoneNumber,OrgId,VehicleId,CellProviderId,IMEI_Id,IMEI_Serial,status,Pwd;
	static String carrierName;
    static final ArrayList<orgObj> orgList = new ArrayList<orgObj>();
	
    JSONArray SetServerString;
    static orgObj defaultOrg;
    static ListPreference pref;
    static SharedPreferences sharedPref;
    SettingsFragment settingsFragment;
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		TelephonyManager tm = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));

		carrierName = tm.getSimOperatorName();
				

		
		// Must be read before the fragment is committed, because both the fragment and its
		// listener branch on it.
		TubPon = sharedPref.getString("TubPon", "");

		if (TubPon.equalsIgnoreCase("Pon")){
			JSONAsyncTask organizationsRequest = new JSONAsyncTask();
			// Task arguments are: action (1 = GET, 2 = POST), the reply status that onPostExecute
			// switches on, the URI, then any payload. Status 2 also passes the SIM carrier name so
			// the reply can be matched against it.
			organizationsRequest.execute("1","1", "https://apps.example:8888/getOrganizations");			
			JSONAsyncTask providersRequest = new JSONAsyncTask();
			providersRequest.execute("1","2", "https://apps.example:8888/getProviders", carrierName);
		}



		settingsFragment = new SettingsFragment();

		// the id is 'T', the last seven digits of the device id and a trailing '0'
		String uid = tm.getDeviceId();
		byte[] bytArray = new byte[9];
		bytArray[0]='T';
		bytArray[8]='0';
		// Example: device id "123456789012345" gives substring "9012345". The loop writes its
		// digits from index 7 back to index 1, giving "T90123450". Extra high digits are dropped,
		// and short values are padded with '0'. Non-numeric or over-long text makes parseInt
		// throw.
		int  serNumber = Integer.parseInt(uid.substring(8,uid.length()));
		for (int i = 7; i>0; i--){
			byte b = (byte)(serNumber%10 +48);
			bytArray[i]=b;
			serNumber=serNumber/10;
		}
		IMEI_Id = new String(bytArray);
		// Keeps the device id from index 7 on, unchanged.
		IMEI_Serial = uid.substring(7);
		status = "1";
		Pwd = getString(R.string.registrationPassword);
		// Stores the registration password under "correctPassword" for later reads of the shared
		// preferences.
		sharedPref.edit().putString("correctPassword",Pwd).commit();

		  
		getFragmentManager()
		.beginTransaction()
		.replace(android.R.id.content, settingsFragment)
		.commit();
		

		String stationsListUnavaialable = this.getResources().getString(R.string.stationsListUnavaialable);
		// One-entry placeholder that the station list shows until the organisation list arrives.
		defaultOrg = new orgObj("0",stationsListUnavaialable);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fragment owns the listener. Registering it here and removing it in onPause means
		// edits are tracked only while the screen is in front.
		sharedPref
		.registerOnSharedPreferenceChangeListener(settingsFragment.listener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sharedPref
		.unregisterOnSharedPreferenceChangeListener(settingsFragment.listener);
	}

	public static class SettingsFragment extends PreferenceFragment {
		public SettingsFragment(){
				
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// "Pon" loads the registration form. Each stored value is shown in blue as its summary
			// and copied into the static field that Continued checks.
			if (TubPon.equalsIgnoreCase("Pon")){
				addPreferencesFromResource(R.xml.registration);
				EditTextPreference prefFirstName = (EditTextPreference) findPreference("driverFirstName");
				prefFirstName.setSummary(Html.fromHtml("<font color='#1111CC'>"+sharedPref.getString("driverFirstName", "")+"</font>"));
		         
				Fname = sharedPref.getString("driverFirstName", "");
				
				EditTextPreference prefLastName = (EditTextPreference) findPreference("driverLastName");
				prefLastName.setSummary(Html.fromHtml("<font color='#1111CC'>"+sharedPref.getString("driverLastName", "")+"</font>"));
				Lname = sharedPref.getString("driverLastName", "");

				EditTextPreference prefPhoneNumber = (EditTextPreference) findPreference("driverPonNum");
				prefPhoneNumber.setSummary(Html.fromHtml("<font color='#1111CC'>"+sharedPref.getString("driverPonNum", "")+"</font>"));
				PhoneNumber = sharedPref.getString("driverPonNum", "");

				UserSettingActivity.pref = (ListPreference) findPreference("station");
				ArrayList<orgObj> placeholderOrgs = new ArrayList<orgObj>();
				placeholderOrgs.add(defaultOrg);
				// Fills the list with the placeholder so it has entries before the network reply
				// replaces them.
				UserSettingActivity.setListPreferenceData(pref, placeholderOrgs);		    
				
				UserSettingActivity.pref.setSummary(Html.fromHtml("<font color='#1111CC'>"+ this.getResources().getString(R.string.stationsListUnavaialableSummary)+"</font>"));

					// A stored station has the form "index.name". Example: "2.Central" shows
					// "Central" and sets OrgId to orgList.get(2).id if the list holds more than
					// two items; otherwise OrgId stays null. Only the second dot-separated part is
					// shown.
					if ((sharedPref.getString("station", "")).split("\\.").length>1){
						UserSettingActivity.pref.setSummary(Html.fromHtml("<font color='#1111CC'>"+ (sharedPref.getString("station", "")).split("\\.")[1]+"</font>"));
						String[] result = (sharedPref.getString("station", "")).split("\\.");//first part is the index in the organisation list, the second part is a name
						OrgId = Integer.parseInt(result[0]) < orgList.size() ? (orgList.get(Integer.parseInt(result[0]))).id : null;
					}
		         
				EditTextPreference prefDriverCode = (EditTextPreference) findPreference("driverCod");
				prefDriverCode.setSummary(Html.fromHtml("<font color='#1111CC'>"+sharedPref.getString("driverCod", "")+"</font>"));
				VehicleId = sharedPref.getString("driverCod", "");
			}
			else if (TubPon.equalsIgnoreCase("Tub")||TubPon.equalsIgnoreCase("A2270")){
				// "Tub" and "A2270" load only the server settings, whose summary shows the stored
				// server value.
				addPreferencesFromResource(R.xml.settings);
			            
				ListPreference pref = (ListPreference) findPreference("ipServerConfig");
				pref.setSummary(Html.fromHtml("<font color='#1111CC'>"+sharedPref.getString("ipServerConfig", "")+"</font>"));

			}
			
		}
		/**
		 * Keeps summaries and static fields in step with each edit, so Continued sees the latest
		 * values without reloading the preferences.
		 */
		SharedPreferences.OnSharedPreferenceChangeListener listener =
				new SharedPreferences.OnSharedPreferenceChangeListener() {

					@Override
					public void onSharedPreferenceChanged(
							SharedPreferences prefs, String key) {
						if (TubPon.equalsIgnoreCase("Pon")){
							if (key.equals("driverFirstName")) {
								 Preference fName_Pref = findPreference(key);
								 fName_Pref.setSummary(Html.fromHtml("<font color='#1111CC'>"+prefs.getString(key, "")+"</font>"));

								 Fname = prefs.getString(key, "");
							}
							if (key.equals("driverLastName")) {
								Preference lName_Pref = findPreference(key);
								lName_Pref.setSummary(Html.fromHtml("<font color='#1111CC'>"+prefs.getString(key, "")+"</font>"));

								Lname = prefs.getString(key, "");				 
							}
							if (key.equals("station")) {
								Preference station_Pref = findPreference(key);
								station_Pref.setSummary(Html.fromHtml("<font color='#1111CC'>"+prefs.getString(key, "")+"</font>"));

								 // entries have the form "<index>.<name>"
								 String[] result = (prefs.getString(key, "0.0")).split("\\.");
								 OrgId = Integer.parseInt(result[0]) < orgList.size() ? (orgList.get(Integer.parseInt(result[0]))).id : null;
							}	               
							if (key.equals("ipServerConfig")) {
							 }
							if (key.equals("driverCod")) {
								 Preference bus_Pref = findPreference(key);
								 bus_Pref.setSummary(Html.fromHtml("<font color='#1111CC'>"+prefs.getString(key, "")+"</font>"));				 
								 VehicleId = prefs.getString(key, "");
							}
							if (key.equals("driverPonNum")) {
								Preference PhoneNumber_Pref = findPreference(key);
								PhoneNumber_Pref.setSummary(Html.fromHtml("<font color='#1111CC'>"+prefs.getString(key, "")+"</font>"));
								 PhoneNumber = prefs.getString(key, "");
							}
						}
						else if(TubPon.equalsIgnoreCase("Tub")||TubPon.equalsIgnoreCase("A2270")){
							if (key.equals("ipServerConfig")) {
								Preference pref = findPreference(key);
								pref.setSummary(Html.fromHtml("<font color='#1111CC'>"+prefs.getString(key, "")+"</font>"));
							}
						}
					}
	        	};
    }


	/**
	 * Returns result code 100 to the caller and closes the screen.
	 */
	public void exit(View v){
		
		setResult(100);
		this.finish();
	}
	/**
	 * In "Pon" mode, every field must be set before anything is sent. A missing cell provider also
	 * puts the carrier name into the failure text. In "Tub"/"A2270" mode, it marks the device
	 * authorized and restarts MainActivity in a fresh task.
	 */
	public void Continued(View v){		
		if (TubPon.equalsIgnoreCase("Pon")){
			message = this.findViewById(R.id.failerReg);
			message.setVisibility(View.GONE);
			boolean flag = true;
			if (TextUtils.isEmpty(Fname))		flag = false;
			if (TextUtils.isEmpty(Lname))		flag = false;
			if (TextUtils.isEmpty(PhoneNumber))	flag = false;
			if (OrgId==null)					flag = false;
			if (TextUtils.isEmpty(VehicleId))	flag = false;
			if (CellProviderId==null){
				flag = false;
				message.setText("Cell Provider "+carrierName+" is not available");
			}
			if (Pwd==null)						flag = false;

			if (flag){
				
				JSONAsyncTask regRequest = new JSONAsyncTask();
				// The thirteen arguments must keep this order, because doInBackground reads the
				// payload from params[3] to params[12] by position.
				regRequest.execute("2","3", "https://apps.example:8888/postRegRequest",
				Fname,
				Lname,
				PhoneNumber,
				OrgId,
				VehicleId,
				CellProviderId,
				IMEI_Id,
				IMEI_Serial,
				status,
				Pwd);
			}
			else{
				message.setVisibility(View.VISIBLE);
			}
		} 
		else if(TubPon.equalsIgnoreCase("Tub")||TubPon.equalsIgnoreCase("A2270")){
			setResult(100);
	    	sharedPref
			.edit()
			.putBoolean("authorized", true)
			.commit();
			Intent main = new Intent(this, MainActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(main);
		}
	}
	
	class JSONAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			// Returns null on a non-200 reply or on any caught error, and onPostExecute then
			// ignores the result.
			switch(Integer.parseInt(params[0])){
			case 1:{
						try  {
							String uri = params[2];
							HttpGet getRequest = new HttpGet(uri);
							DefaultHttpClient httpClient = new DefaultHttpClient(); // Default HttpClient
							HttpResponse httpResponse = httpClient.execute(getRequest);//executing a get request using the Default HttpClient
							// The reply array is wrapped with its routing status, because
							// onPostExecute receives only the returned object.
							if (httpResponse.getStatusLine().getStatusCode() == 200){
								String RespMsg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
								JSONArray jarr = new JSONArray(RespMsg);
								JSONObject obj = new JSONObject();
								obj.put("status", params[1]);
								obj.put("Arr", jarr);
								if (params[1]=="2"){
									obj.put("carrierName", params[3]);
								}
								return obj;
							}
							break;

						}
						catch (IOException error) {
							error.printStackTrace();
						}
				        catch (org.json.JSONException e) {
				            e.printStackTrace();
				        }
						break;
				   }
			case 2:{
						try  {
							String uri = params[2];
				            
							HttpPost postRequest = new HttpPost(uri);
							DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpResponse httpResponse = null;
						    
							JSONObject obj = new JSONObject();
							obj.put("Id", null);
							obj.put("Fname", params[3]);
			                obj.put("Lname", params[4]);
			                obj.put("PhoneNumber", params[5]);
			                obj.put("OrgId", params[6]);
			                obj.put("VehicleId", params[7]);
			                obj.put("CellProviderId", params[8]);
			                obj.put("IMEI_Id", params[9]);
			                obj.put("IMEI_Serial", params[10]);
			                obj.put("status", params[11]);
			                obj.put("Pwd", params[12]);

			                // Sends the registration as a UTF-8 JSON body whose keys match the
			                // static field names.
			                ByteArrayEntity entity = new ByteArrayEntity(obj.toString().getBytes("UTF8"));
						    postRequest.setEntity(entity);

						    httpResponse = httpClient.execute(postRequest);

							// only a 200 response is forwarded
							if (httpResponse.getStatusLine().getStatusCode() == 200){
								// The raw reply body, not parsed JSON, is passed on as the server
								// address.
								String ServerIp = EntityUtils.toString(httpResponse.getEntity());
								JSONObject result = new JSONObject();
								result.put("status", params[1]);
								result.put("IpServer", ServerIp);
								
								return result;
							}
				            
						}
						catch (IOException error) {

						}
				        catch (org.json.JSONException e) {
				            e.printStackTrace();
				        }
				   }
				
				
			}
			return null;


		}
		
		@Override
		protected void onPostExecute(JSONObject respFromServer) {

			// Covers every failed request, so no error is shown to the user.
			if (respFromServer==null)
			return;

			JSONArray jSONarray = null;
			JSONObject jSONobject = null;
			int status;
			try {
				// A missing or unreadable status becomes 0, which matches no case.
				status = respFromServer.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
				status = 0;
			}
			switch(status){
			
			case 1:
					try {
						jSONarray = respFromServer.getJSONArray("Arr");
					} catch (JSONException e) {
							e.printStackTrace();
					}
					System.out.println("first json: "+jSONarray.toString());
					// The list is rebuilt from scratch. An entry that lacks OrgId or OrgName is
					// skipped, which shifts the indexes of all later entries.
					orgList.clear();
					
					for (int i=0; i<jSONarray.length();i++){
						
						try {
							jSONobject = jSONarray.getJSONObject(i);
				          					          
				            orgObj OrgObject = new orgObj(jSONobject.getString("OrgId"),jSONobject.getString("OrgName"));
				            
				            orgList.add(OrgObject);
				            
				          } catch (JSONException e) {

				          e.printStackTrace();
				          
				          }
					}
					setListPreferenceData(pref, orgList);
					if (sharedPref.contains("station"))
						settingsFragment.listener.onSharedPreferenceChanged(sharedPref, "station");
					break;
		        case 2:
					try {
						String jCarrierName = respFromServer.getString("carrierName");
						jSONarray = respFromServer.getJSONArray("Arr");		
						// The first provider whose "Name" matches the SIM carrier, ignoring case,
						// supplies CellProviderId. With no match it stays null, and Continued
						// blocks registration.
						for (int i=0; i<jSONarray.length(); i++){
							jSONobject = jSONarray.getJSONObject(i);	
							if (jCarrierName.equalsIgnoreCase(jSONobject.getString("Name"))){
								CellProviderId = jSONobject.getString("Id");
								break;
							}
						}
						break;
					} catch (JSONException e) {
							e.printStackTrace();
					}	
					break;
				case 3:
					try {
							String jServerIp = respFromServer.getString("IpServer");
							// Saves the returned server address as the "ipServerConfig" setting
							// and moves to AuthenticationActivity, clearing the back stack.
							sharedPref.edit().putString("ipServerConfig",jServerIp).commit();
							Intent intent = new Intent(UserSettingActivity.this, AuthenticationActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							UserSettingActivity.this.startActivity(intent);
							break;
					} 
					catch (JSONException e) {
							e.printStackTrace();
					}	
		
			}
													
		}	//onPostExecute
	}//JSONAsyncTask
	/**
	 * Pairs the server's OrgId with its OrgName. Only the name is shown, while the id is sent as
	 * OrgId.
	 */
	protected class orgObj{
		String id;
		String name;
		
		public orgObj(String i, String n){
			this.id = i;
			this.name = n;
		}
	}
	/**
	 * Entries and values are identical "index.name" strings. Example: a single org named "North"
	 * becomes "0.North". The station parsing relies on that index prefix to look up orgList.
	 */
	protected static void setListPreferenceData(ListPreference lp, ArrayList<orgObj> orgs) {
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < (orgs.size()); i++) {
			entries.add(""+ i + "." + orgs.get(i).name);
		}
		CharSequence[] sequence = entries.toArray( new String[entries.size()]);		  
					
		lp.setEntries(sequence);
		lp.setEntryValues(sequence);
		
	}
}
