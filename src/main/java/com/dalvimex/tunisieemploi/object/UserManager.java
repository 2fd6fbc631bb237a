/*
 * Client for the user-account endpoints: sign-up, log-on, log-out, profile and photo edits,
 * password change and reset, settings, favorites, own posts, alerts and announcement deletion.
 * Every POST call puts its arguments and the API key from resources into one JSON object, sends it
 * as a single form field named content through WebClient, reads the reply string right after
 * execute, and checks the reply's result text. The three list calls send plain query parameters by
 * GET and pass the raw reply to AnnonceManager.parseAnnonce. Session state is the static
 * EmploiFragmentActivity.user: sign-up and the profile and photo edits overwrite it on success,
 * logOut clears it, and the edit methods read it first, so a user of the matching subtype must
 * already be stored.
 */
package com.dalvimex.tunisieemploi.object;

import android.content.Context;

import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.EmploiFragmentActivity;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.webclient.WebClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The int-returning methods share one convention: 1 for SUCCESS, 0 for the one error text each
 * method checks, and -1 for any other reply, a missing result or a parse failure. The boolean
 * methods return true only for SUCCESS. No method throws a network or JSON failure to its caller;
 * each prints the stack trace and falls back to its failure value.
 */
public class UserManager {

	//SIGN UP
	//-----------
		public static int signUp(Context context, String password, String email, 
																	int typeUser){
			// The body holds password, email, the account type and the API key. Later, a typeUser
			// of 1 produces a Candidate and 2 produces an Enterprise.
			JSONObject jObject = new JSONObject();
			
			try {
				jObject.put("password", password + "");
				jObject.put("email", email + "");
				// Values go out as text, so a typeUser of 2 is sent as the string "2" rather than
				// a JSON number.
				jObject.put("type", typeUser + "");
				jObject.put("apikey", context.getString(R.string.API_KEY) + "");
			} catch (Exception e) {
				// A failed put is only printed, and the request is still sent with whatever fields
				// were added before the failure.
				e.printStackTrace();
			}
			
			
			// Building Parameters
			ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
			// The whole JSON object travels as one form field named content, the envelope used by
			// every POST in this class.
			getParameters.add(new BasicNameValuePair("content", jObject.toString()));
			
			
			WebClient httpClient = new WebClient(context.getString(R.string.URL_INSCRIPTION), getParameters);
			httpClient.execute(Constants.HTTP_METHOD_POST);
			String response = httpClient.getStringResponse();
			
			Functions.LOGE("??????????????????", "response : " + response);
			
			try {
				// A reply that is not valid JSON throws here, and the catch below turns that into
				// -1.
				JSONObject jResponse = new JSONObject(response);
				// The result is read with null as the fallback argument, so a reply without a
				// result field takes the -1 branch.
				String result = Functions.setStringAttribute("result", jResponse, null);
				if(result != null){
					if(result.equals("SUCCESS") || result == "SUCCESS"){
						// On success the session user is replaced by a skeleton holding only the
						// id from the reply (-1 is passed as the fallback) and the email; every
						// other field is null or 0. A typeUser other than 1 or 2 leaves the
						// session user untouched but still returns 1.
						if(typeUser == 1){
							EmploiFragmentActivity.user = new Candidate(Functions.setIntAttribute("id", jResponse, -1),
																		email, null, null, null, 0, null, null, null, null, null, null);
						}else if(typeUser == 2){
							EmploiFragmentActivity.user = new Enterprise(Functions.setIntAttribute("id", jResponse, -1),
																		email, null, null, null, 0, null, null, null, null, null, null);
						}
						return 1;
					}else if(result.equals("ERROR EMAIL EXIST") || result == "ERROR EMAIL EXIST"){
						// 0 tells the caller that the server reported the email as already
						// existing.
						return 0;
					}else{
						return -1;
					}
				}else{
					return -1;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return  -1;
			}		
			
		}
		
		
		//LOG ON
		//-----------
			public static User logOn(Context context, String email, String password){
				JSONObject jObject = new JSONObject();
				// mUser stays null unless the reply says SUCCESS and carries a user object that
				// parseUser can read.
				User mUser = null;
				
				try {
					jObject.put("email", email + "");
					jObject.put("password", password + "");
					jObject.put("apikey", context.getString(R.string.API_KEY) + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// Building Parameters
				ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
				getParameters.add(new BasicNameValuePair("content", jObject.toString()));
				
				
				// Same envelope as signUp but sent to the authentication URL, with only email,
				// password and key in the body.
				WebClient httpClient = new WebClient(context.getString(R.string.URL_AUTHENTIFICATION), getParameters);
				httpClient.execute(Constants.HTTP_METHOD_POST);
				String response = httpClient.getStringResponse();
				
				
				Functions.LOGE("??????????????", "response" + response);
				try{
					JSONObject jResponse = new JSONObject(response);
					// Only an exact SUCCESS is accepted. Any other result, a missing result or a
					// missing user object returns null, so the caller cannot tell a wrong password
					// from a server error.
					String reponse = Functions.setStringAttribute("result", jResponse, null);
					if(reponse != null){
						if(reponse.equals("SUCCESS") ){
							
							// The nested user object becomes a Candidate or Enterprise through
							// parseUser, depending on its flag_ec value.
							JSONObject jUser = Functions.setJSONObjectAttribute("user", jResponse);
							if(jUser != null)
								mUser = parseUser(jUser);
														
						}
					}
					
				}catch(Exception e){
					// A parse failure after a partial read still returns null rather than a
					// half-built user.
					mUser = null;
					e.printStackTrace();
				}
				
				// The user is returned but not stored in EmploiFragmentActivity.user here; the
				// caller must assign it to start a session.
				return mUser;
			}
	
	
	
	   //---LOG OUT---
		public static void logOut(){
			// This clears the stored user and the connected flag together and makes no server
			// call.
			EmploiFragmentActivity.user = null;
			EmploiFragmentActivity.is_user_connected = false;
		}
		
		
		
		//MODIFY PROFIL CANDIDATE
		//-----------------------------
		public static int modifyProfilCandidate(Context context, String tel, String adresse, String email,
																 String nom, String prenom,
																 int experience_id, int niveau_id){
			// result_code is returned only from the catch, so any exception while handling the
			// reply yields -1.
			int result_code = -1;
			
			
			JSONObject jObject = new JSONObject();
			
			// Precondition: the session user must be a Candidate. This cast sits outside any try,
			// so another subtype throws ClassCastException to the caller.
			Candidate candidate = (Candidate)EmploiFragmentActivity.user;
			
			
			try {
				// The id is always sent. Each text field below is sent only when it differs from
				// the stored value, so the body carries changes only.
				jObject.put("id", candidate.getId() + "");
				
				
				// A non-empty email that differs is sent as given. An empty one that differs from
				// the stored value is sent as an empty string. Tel, adresse, nom and prenom follow
				// the same pattern.
				if(!Functions.isStringEmpty(email)){
					if(!email.equals(candidate.getEmail()) && email != candidate.getEmail()){
						jObject.put("email", email + "");
					}
				}else{
					if(!email.equals(candidate.getEmail()) && email != candidate.getEmail()){
						jObject.put("email", "");
					}
				}
				
				if(!Functions.isStringEmpty(tel)){
					if(!tel.equals(candidate.getTel()) && tel != candidate.getTel()){
						jObject.put("tel", tel + "");
					}
				}else{
					if(!tel.equals(candidate.getTel()) && tel != candidate.getTel()){
						jObject.put("tel", "");
					}
				}
				
				
				if(!Functions.isStringEmpty(adresse)){
					if(!adresse.equals(candidate.getAdresse()) && adresse != candidate.getAdresse()){
						jObject.put("adresse", adresse + "");
					}
				}else{
					if(!adresse.equals(candidate.getAdresse()) && adresse != candidate.getAdresse()){
						jObject.put("adresse", "");
					}
				}
				
				
				
				// nom is compared with the stored first name and prenom with the stored last name;
				// the rebuild after success uses the same pairing.
				if(!Functions.isStringEmpty(nom)){
					if(!nom.equals(candidate.getFirst_name()) && nom != candidate.getFirst_name()){
						jObject.put("nom", nom + "");
					}
				}else{
					if(!nom.equals(candidate.getFirst_name()) && nom != candidate.getFirst_name()){
						jObject.put("nom", "");
					}
				}
				
				if(!Functions.isStringEmpty(prenom)){
					if(!prenom.equals(candidate.getLast_name()) && prenom != candidate.getLast_name()){
						jObject.put("prenom", prenom + "");
					}
				}else{
					if(!prenom.equals(candidate.getLast_name()) && prenom != candidate.getLast_name()){
						jObject.put("prenom", "");
					}
				}
				
				
				
				// -1 for experience_id or niveau_id means the value is unchanged, so its key is
				// left out of the body.
				if(experience_id != -1)
					jObject.put("experience_id", experience_id + "");
				
				if(niveau_id != -1)
					jObject.put("niveau_id", niveau_id + "");
				
				
				
				jObject.put("apikey", context.getString(R.string.API_KEY));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			Functions.LOGE("jObject.toString()", "---------->" + jObject.toString());
			
			// Building Parameters
			ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
			getParameters.add(new BasicNameValuePair("content", jObject.toString()));
			
			// Profile and photo updates for both account types post to this same update URL; only
			// the body keys differ.
			WebClient httpClient = new WebClient(context.getString(R.string.URL_UPDATE_PROFIL), getParameters);
			httpClient.execute(Constants.HTTP_METHOD_POST);
			String response = httpClient.getStringResponse();
			
			
			Functions.LOGE("??????????????", "response" + response);
			
			try{
				JSONObject jResponse = new JSONObject(response);
				String result = Functions.setStringAttribute("result", jResponse, null);
				if(result != null){
					// After success the session Candidate is rebuilt from the arguments plus the
					// old object, because only the changed fields were sent.
					if(result.equals("SUCCESS") || result == "SUCCESS"){
						int id = candidate.getId();
						// An empty email argument keeps the stored address, but empty tel,
						// adresse, prenom and nom become empty strings. For example, a stored tel
						// of "123" with an empty argument gives c_tel as the empty string, while a
						// new tel "456" gives "456".
						String c_email = (!Functions.isStringEmpty(email)) ? ((!email.equals(candidate.getEmail()) && email != candidate.getEmail()) ? email : candidate.getEmail()) : candidate.getEmail();
						String c_tel = (!Functions.isStringEmpty(tel)) ? ((!tel.equals(candidate.getTel()) && tel != candidate.getTel()) ? tel : candidate.getTel()) : "";
						// The settings lists, the offer/demand choice and the logo are carried
						// over unchanged from the old object.
						ArrayList<DataReglage> listReglageMetiers = candidate.getListReglageMetiers();
						ArrayList<DataReglage> listReglageRegions = candidate.getListReglageRegions();
						int offre_demande = candidate.getOffre_demande();
						String c_adresse = (!Functions.isStringEmpty(adresse)) ? ((!adresse.equals(candidate.getAdresse()) && adresse != candidate.getAdresse()) ? adresse : candidate.getAdresse()) : "";
						String logo = candidate.getLogo();
						
						String c_prenom = (!Functions.isStringEmpty(prenom)) ? ((!prenom.equals(candidate.getLast_name()) && prenom != candidate.getLast_name()) ? prenom : candidate.getLast_name()) : "";
						String c_nom = (!Functions.isStringEmpty(nom)) ? ((!nom.equals(candidate.getFirst_name()) && nom != candidate.getFirst_name()) ? nom : candidate.getFirst_name()) : "";
						
						Experience experience = null;
						
						// A -1 id falls back to the current experience's id, and the object is
						// then fetched again by id through ExperienceManager. With no current
						// experience, the lookup receives -1.
						if(experience_id == -1)
							experience_id = (candidate.getExperience() != null ) ? candidate.getExperience().getId() : -1;
						
						experience = ExperienceManager.getExperienceByID(experience_id);
						
						Niveau niveau = null;
						
						// Niveau uses the same fallback: the current niveau's id when the argument
						// is -1, then a fresh lookup through NiveauManager.
						if(niveau_id == -1)
							niveau_id = (candidate.getNiveau() != null ) ? candidate.getNiveau().getId() : -1;
						
						niveau = NiveauManager.getNiveauByID(niveau_id);
						
						
						// The whole session object is swapped. Code still holding the old
						// Candidate reference keeps the values from before the edit.
						EmploiFragmentActivity.user = new Candidate(id, c_email, c_tel, listReglageMetiers, listReglageRegions, offre_demande, c_adresse, logo,
																							c_nom, c_prenom, experience, niveau);
						
						
						return 1;
						
					}else if(result.equals("ERROR EMAIL EXIST") || result == "ERROR EMAIL EXIST"){
						return 0;
					}else{
						return -1;
					}
				}else{
					return -1;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return  result_code;
			}		
			
		}
		
	
		
		//MODIFY PROFIL ENTERPRISE
				//-----------------------------
				public static int modifyProfilEnterprise(Context context, String tel, String adresse, String email,
																		 String nom_commercial, String fax,
																		 String siteWeb, int metier_id){
					// As in the Candidate edit, this value is reached only through the catch.
					int result_code = -1;
					
					
					JSONObject jObject = new JSONObject();
					
					// Precondition: the session user must be an Enterprise. The cast is outside
					// any try, so a Candidate here throws ClassCastException.
					Enterprise enterprise = (Enterprise)EmploiFragmentActivity.user;
					
					
					try {
						jObject.put("id", enterprise.getId() + "");
						
						
						// Fields follow the Candidate pattern: a field is sent only when it
						// differs from the stored value, and an empty value is sent as an empty
						// string. Here the fields are email, tel, adresse, nom_commercial, fax and
						// siteWeb, the last under the lowercase key siteweb.
						if(!Functions.isStringEmpty(email)){
							if(!email.equals(enterprise.getEmail()) && email != enterprise.getEmail()){
								jObject.put("email", email + "");
							}
						}else{
							if(!email.equals(enterprise.getEmail()) && email != enterprise.getEmail()){
								jObject.put("email", "");
							}
						}
						
						if(!Functions.isStringEmpty(tel)){
							if(!tel.equals(enterprise.getTel()) && tel != enterprise.getTel()){
								jObject.put("tel", tel + "");
							}
						}else{
							if(!tel.equals(enterprise.getTel()) && tel != enterprise.getTel()){
								jObject.put("tel", "");
							}
						}
						
						
						if(!Functions.isStringEmpty(adresse)){
							if(!adresse.equals(enterprise.getAdresse()) && adresse != enterprise.getAdresse()){
								jObject.put("adresse", adresse + "");
							}
						}else{
							if(!adresse.equals(enterprise.getAdresse()) && adresse != enterprise.getAdresse()){
								jObject.put("adresse", "");
							}
						}
						
						
						
						if(!Functions.isStringEmpty(nom_commercial)){
							if(!nom_commercial.equals(enterprise.getNom_commercial()) && nom_commercial != enterprise.getNom_commercial()){
								jObject.put("nom_commercial", nom_commercial + "");
							}
						}else{
							if(!nom_commercial.equals(enterprise.getNom_commercial()) && nom_commercial != enterprise.getNom_commercial()){
								jObject.put("nom_commercial", "");
							}
						}
						
						if(!Functions.isStringEmpty(fax)){
							if(!fax.equals(enterprise.getFax()) && fax != enterprise.getFax()){
								jObject.put("fax", fax + "");
							}
						}else{
							if(!fax.equals(enterprise.getFax()) && fax != enterprise.getFax()){
								jObject.put("fax", "");
							}
						}
						
						if(!Functions.isStringEmpty(siteWeb)){
							if(!siteWeb.equals(enterprise.getSiteWeb()) && siteWeb != enterprise.getSiteWeb()){
								jObject.put("siteweb", siteWeb + "");
							}
						}else{
							if(!siteWeb.equals(enterprise.getSiteWeb()) && siteWeb != enterprise.getSiteWeb()){
								jObject.put("siteweb", "");
							}
						}
						
						
						
						
						
						// -1 for metier_id leaves the trade unchanged and omits the key.
						if(metier_id != -1)
							jObject.put("metier_id", metier_id + "");
						
						
						
						jObject.put("apikey", context.getString(R.string.API_KEY));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
					// Building Parameters
					ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
					getParameters.add(new BasicNameValuePair("content", jObject.toString()));
					
					WebClient httpClient = new WebClient(context.getString(R.string.URL_UPDATE_PROFIL), getParameters);
					httpClient.execute(Constants.HTTP_METHOD_POST);
					String response = httpClient.getStringResponse();
					
					
					Functions.LOGE("??????????????", "response" + response);
					
					try{
						JSONObject jResponse = new JSONObject(response);
						String result = Functions.setStringAttribute("result", jResponse, null);
						if(result != null){
							// On success the Enterprise is rebuilt from the arguments and the old
							// object, in the same way as the Candidate edit.
							if(result.equals("SUCCESS") || result == "SUCCESS"){
								int id = enterprise.getId();
								// Only the email falls back to the stored value when the argument
								// is empty. An empty tel, adresse, nom_commercial, fax or siteWeb
								// is stored as an empty string.
								String e_email = (!Functions.isStringEmpty(email)) ? ((!email.equals(enterprise.getEmail()) && email != enterprise.getEmail()) ? email : enterprise.getEmail()) : enterprise.getEmail();
								String e_tel = (!Functions.isStringEmpty(tel)) ? ((!tel.equals(enterprise.getTel()) && tel != enterprise.getTel()) ? tel : enterprise.getTel()) : "";
								ArrayList<DataReglage> listReglageMetiers = enterprise.getListReglageMetiers();
								ArrayList<DataReglage> listReglageRegions = enterprise.getListReglageRegions();
								int offre_demande = enterprise.getOffre_demande();
								String e_adresse = (!Functions.isStringEmpty(adresse)) ? ((!adresse.equals(enterprise.getAdresse()) && adresse != enterprise.getAdresse()) ? adresse : enterprise.getAdresse()) : "";
								String logo = enterprise.getLogo();
								
								String e_nom_commercial = (!Functions.isStringEmpty(nom_commercial)) ? ((!nom_commercial.equals(enterprise.getNom_commercial()) && nom_commercial != enterprise.getNom_commercial()) ? nom_commercial : enterprise.getNom_commercial()) : "";
								String e_fax = (!Functions.isStringEmpty(fax)) ? ((!fax.equals(enterprise.getFax()) && fax != enterprise.getFax()) ? fax : enterprise.getFax()) : "";
								String e_siteWeb = (!Functions.isStringEmpty(siteWeb)) ? ((!siteWeb.equals(enterprise.getSiteWeb()) && siteWeb != enterprise.getSiteWeb()) ? siteWeb : enterprise.getSiteWeb()) : "";
								
								
								Metier metier = null;
								
								// A -1 metier_id is replaced by the current trade's id, or stays
								// -1 without one, before MetierManager fetches the object.
								if(metier_id == -1)
									metier_id = (enterprise.getMetier() != null ) ? enterprise.getMetier().getId() : -1;
								
									metier = MetierManager.getMetierByID(metier_id);
								
								EmploiFragmentActivity.user = new Enterprise(id, e_email, e_tel, listReglageMetiers, listReglageRegions, offre_demande, e_adresse, logo,
																									e_nom_commercial, e_fax, e_siteWeb, metier);
								// The new Enterprise keeps the old settings lists, offer/demand
								// choice and logo.
								return 1;
								
							}else if(result.equals("ERROR EMAIL EXIST") || result == "ERROR EMAIL EXIST"){
								return 0;
							}else{
								return -1;
							}
						}else{
							return -1;
						}

					} catch (Exception e) {
						e.printStackTrace();
						return  result_code;
					}		
					
				}
				
				
				
				//MODIFY PHOTO CANDIDATE
				//-----------------------------
				public static int modifyPhotoCandidate(Context context, String logo, int is_delete){
					// This is returned only from the catch; the explicit branches return their own
					// codes.
					int result_code = -1;
					
	
					
					JSONObject jObject = new JSONObject();
					
					// Precondition: the session user must be a Candidate. The cast throws
					// ClassCastException otherwise, outside any try.
					Candidate candidate = (Candidate)EmploiFragmentActivity.user;
					
					
					try {
						jObject.put("id", candidate.getId() + "");
						// is_delete is sent only when it equals 1, and logo only when it is
						// non-empty. A call with is_delete 0 and an empty logo sends just the id
						// and key.
						if(is_delete == 1){
							jObject.put("is_delete", is_delete + "");
						}
						
						if(!Functions.isStringEmpty(logo)){
							jObject.put("logo", logo + "");
						}
						
						
						
						jObject.put("apikey", context.getString(R.string.API_KEY));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
					
					Functions.LOGE("jObject.toString()", "---------->" + jObject.toString());
					
					// Building Parameters
					ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
					getParameters.add(new BasicNameValuePair("content", jObject.toString()));
					
					
					
					
					WebClient httpClient = new WebClient(context.getString(R.string.URL_UPDATE_PROFIL), getParameters);
					httpClient.execute(Constants.HTTP_METHOD_POST);
					String response = httpClient.getStringResponse();
					
					
					Functions.LOGE("??????????????", "response" + response);
					
					try{
						JSONObject jResponse = new JSONObject(response);
						String result = Functions.setStringAttribute("result", jResponse, null);
						if(result != null){
							if(result.equals("SUCCESS") || result == "SUCCESS"){
								// When a logo was sent, the stored logo becomes the reply's logo
								// field rather than the argument, and null if the reply lacks it.
								// A delete without a new logo sets it to null. Otherwise the
								// stored logo stays as it was.
								if(!Functions.isStringEmpty(logo)){
									String photo = Functions.setStringAttribute("logo", jResponse, null);
									// The update goes through the static session user, the same
									// object as the cast local above.
									EmploiFragmentActivity.user.setLogo(photo);
								}else{
									if(is_delete == 1){
										EmploiFragmentActivity.user.setLogo(null);
									}
								}
								return 1;
								
							}else if(result.equals("ERROR EMAIL EXIST") || result == "ERROR EMAIL EXIST"){
								// 0 is returned only for the ERROR EMAIL EXIST reply, the same
								// text the profile edits check.
								return 0;
							}else{
								return -1;
							}
						}else{
							return -1;
						}

					} catch (Exception e) {
						e.printStackTrace();
						return  result_code;
					}		
					
				}
		
				
				
				//MODIFY PHOTO ENTERPRISE
				//-----------------------------
						public static int modifyPhotoEnterprise(Context context, String logo, int is_delete){
							// As in the Candidate photo call, this is returned only from the
							// catch.
							int result_code = -1;
							
			
							
							JSONObject jObject = new JSONObject();
							
							// Precondition: the session user must be an Enterprise. Otherwise the
							// cast throws ClassCastException before any request is built.
							Enterprise enterprise = (Enterprise)EmploiFragmentActivity.user;
							
							
							try {
								// The body rules match the Candidate photo call: the delete flag
								// only when it is 1, and the logo only when it is non-empty.
								jObject.put("id", enterprise.getId() + "");
								if(is_delete == 1){
									jObject.put("is_delete", is_delete + "");
								}
								
								if(!Functions.isStringEmpty(logo)){
									jObject.put("logo", logo + "");
								}
								
								
								
								jObject.put("apikey", context.getString(R.string.API_KEY));
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
							
							
							Functions.LOGE("jObject.toString()", "---------->" + jObject.toString());
							
							// Building Parameters
							ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
							getParameters.add(new BasicNameValuePair("content", jObject.toString()));
							
							
							
							
							WebClient httpClient = new WebClient(context.getString(R.string.URL_UPDATE_PROFIL), getParameters);
							httpClient.execute(Constants.HTTP_METHOD_POST);
							String response = httpClient.getStringResponse();
							
							
							Functions.LOGE("??????????????", "response" + response);
							
							try{
								JSONObject jResponse = new JSONObject(response);
								String result = Functions.setStringAttribute("result", jResponse, null);
								if(result != null){
									if(result.equals("SUCCESS") || result == "SUCCESS"){
										// The stored logo is taken from the reply when one was
										// uploaded, and cleared on delete; the branch logic
										// matches the Candidate photo call.
										if(!Functions.isStringEmpty(logo)){
											String photo = Functions.setStringAttribute("logo", jResponse, null);
											EmploiFragmentActivity.user.setLogo(photo);
										}else{
											if(is_delete == 1){
												EmploiFragmentActivity.user.setLogo(null);
											}
										}
										return 1;
										
									}else if(result.equals("ERROR EMAIL EXIST") || result == "ERROR EMAIL EXIST"){
										return 0;
									}else{
										return -1;
									}
								}else{
									return -1;
								}

							} catch (Exception e) {
								e.printStackTrace();
								return  result_code;
							}		
							
						}		
		
		
		
		
				//MODIFIER PASSWORD
				//-------------------------------
				public static int modifyPassWord(Context context, String email, String oldPass, String newPass){
									// The code starts at -1 and changes only for a recognized
									// reply. A missing result field makes getString throw and a
									// non-JSON reply fails to parse, so both return -1.
									int result_code = -1;
									JSONObject jObject = new JSONObject();

									try {
										// The account is identified by email alone, with the old
										// and new passwords alongside.
										jObject.put("email", email + "");
										jObject.put("old_password", oldPass + "");
										jObject.put("new_password", newPass + "");
										jObject.put("apikey", context.getString(R.string.API_KEY));

									} catch (JSONException e) {
										e.printStackTrace();
									}

									// Building Parameters
									ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
									getParameters.add(new BasicNameValuePair("content", jObject.toString()));
									WebClient httpClient = new WebClient(context.getString(R.string.URL_UPDATE_PASSWORD), getParameters);
									httpClient.execute(Constants.HTTP_METHOD_POST);

									String response = httpClient.getStringResponse();
									Functions.LOGE("response", "---------->" + response);
									
									try {
										JSONObject jResponse = new JSONObject(response);
										if(jResponse.getString("result").equals("SUCCESS") || jResponse.getString("result") == "SUCCESS"){
											result_code = 1;
										}else if(jResponse.getString("result").equals("ERROR PASSWORD") || jResponse.getString("result") == "ERROR PASSWORD"){
											// 0 marks the ERROR PASSWORD reply. Any other text
											// keeps -1.
											result_code = 0;
										}

									} catch (Exception e) {
										e.printStackTrace();
									}


									return result_code;
				}
		
		
						//FORGET PASSWORD
						//-------------------------------
						public static int forgetPassWord(Context context, String email){
							// The code is 1 for SUCCESS, 0 when the reply says the email does not
							// exist, and -1 for anything else.
							int result_code = -1;
							JSONObject jObject = new JSONObject();

							try {
								// Only the email and key are sent.
								jObject.put("email", email + "");
								jObject.put("apikey", context.getString(R.string.API_KEY));

							} catch (JSONException e) {
								e.printStackTrace();
							}
							Functions.LOGE("jObject.toString()", "---------->" + jObject.toString());

							// Building Parameters
							ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
							getParameters.add(new BasicNameValuePair("content", jObject.toString()));
							WebClient httpClient = new WebClient(context.getString(R.string.URL_FORGET_PASSWORD), getParameters);
							httpClient.execute(Constants.HTTP_METHOD_POST);

							String response = httpClient.getStringResponse();
							Functions.LOGE("response", "---------->" + response);
							
							try {
								JSONObject jResponse = new JSONObject(response);
								if(jResponse.getString("result").equals("SUCCESS") || jResponse.getString("result") == "SUCCESS"){
									result_code = 1;
								}else if(jResponse.getString("result").equals("ERROR EMAIL DOES NOT EXIST") || jResponse.getString("result") == "ERROR EMAIL DOES NOT EXIST"){
									// Only a JSONException is caught in this handler, so other
									// runtime failures while reading the reply reach the caller.
									result_code = 0;
								}

							} catch (JSONException e) {
								
								e.printStackTrace();
							}


							return result_code;
		}
	    
		
		
		
						//SAVE SETTINGS
						//-------------------------------
						public static boolean saveSettings(Context context, int user_id, int offre_demande, String metier_ids,
																							   String region_ids){
											// false is kept for any reply other than SUCCESS and
											// for any parse failure.
											boolean succes = false;
											JSONObject jObject = new JSONObject();

											try {
												jObject.put("user_id", user_id + "");
												// offre_demande goes under the short key of.
												// metier_ids and region_ids are passed as
												// already-formatted strings and are left out when
												// empty, so an empty selection sends no key at all.
												jObject.put("of", offre_demande + "");
												if(!Functions.isStringEmpty(metier_ids))
													jObject.put("metiers", metier_ids + "");
												if(!Functions.isStringEmpty(region_ids))
													jObject.put("regions", region_ids + "");
												jObject.put("apikey", context.getString(R.string.API_KEY) + "");
											} catch (Exception e) {
												e.printStackTrace();
											}
											Functions.LOGE("jObject.toString()", "---------->" + jObject.toString());

											// Building Parameters
											ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
											getParameters.add(new BasicNameValuePair("content", jObject.toString()));
											
											WebClient httpClient = new WebClient(context.getString(R.string.URL_SETTINGS), getParameters);
											httpClient.execute(Constants.HTTP_METHOD_POST);
											String response = httpClient.getStringResponse();
											
											Functions.LOGE("================", "========== response ====== : " + response);
												
											try {
												JSONObject jResponse = new JSONObject(response);
												// Only the SUCCESS text sets true; no error text is
												// told apart.
												if(jResponse.getString("result").equals("SUCCESS") || jResponse.getString("result") == "SUCCESS"){
													succes = true;
												}else{
													succes = false;
												}

											} catch (Exception e) {
												e.printStackTrace();
											}

											return succes;
						}
		
		
	    
	    
	    //LES ANNONCES FAVORIS
		//---------------------------
        public static ArrayList<Annonce> getMesFavoris(Context context, int fuser, int offre_demande, int page){

			
			// Building Parameters
			ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
			
			// Unlike the POST calls, the list requests send plain query parameters, with no API
			// key and no content envelope.
			getParameters.add(new BasicNameValuePair("fuser", fuser+""));
			getParameters.add(new BasicNameValuePair("offre_demande", offre_demande+""));
			getParameters.add(new BasicNameValuePair("page", page+""));
			// The active filter is fixed at 1, the same value the alerts list sends.
			getParameters.add(new BasicNameValuePair("est_active", "1"));
			
			WebClient httpClient = new WebClient(context.getString(R.string.URL_GET_MES_FQVORIS), getParameters);
			httpClient.execute(Constants.HTTP_METHOD_GET);
			
			String result = httpClient.getStringResponse();
				
			// The result of parseAnnonce for this reply, including for an empty or failed reply,
			// is returned unchanged.
			ArrayList<Annonce> listAnnonce = AnnonceManager.parseAnnonce(result,3);
			
			return listAnnonce;
		}
		
				
		
        //AJOUTER A LA LISTE DES FAVORIS
      //-------------------------------------
				public static boolean addToFavoris(Context context, int user_id, int annonce_id){
					// false unless the reply parses and its result is exactly SUCCESS.
					boolean succes = false;
					JSONObject jObject = new JSONObject();

					try {
						// The body holds user_id, annonce_id and the key, all as text.
						jObject.put("user_id", user_id + "");
						jObject.put("annonce_id", annonce_id + "");
						jObject.put("apikey", context.getString(R.string.API_KEY) + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Functions.LOGE("jObject.toString()", "---------->" + jObject.toString());

					// Building Parameters
					ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
					getParameters.add(new BasicNameValuePair("content", jObject.toString()));
					
					WebClient httpClient = new WebClient(context.getString(R.string.URL_ADD_FAVORIS), getParameters);
					httpClient.execute(Constants.HTTP_METHOD_POST);
					String response = httpClient.getStringResponse();
					
					Functions.LOGE("================", "========== response ====== : " + response);
						
					try {
						JSONObject jResponse = new JSONObject(response);
						if(jResponse.getString("result").equals("SUCCESS") || jResponse.getString("result") == "SUCCESS"){
							succes = true;
						}else{
							succes = false;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					return succes;
				}
		
		
				// SUPPRIMER DE LA LISTE DES FAVORIS
				//-------------------------------------
				public static boolean deleteFavoris(Context context, int user_id, int annonce_id){
							// The body, envelope and reply handling are the same as in
							// addToFavoris; only the URL differs.
							boolean succes = false;
							JSONObject jObject = new JSONObject();

							try {
								jObject.put("user_id", user_id + "");
								jObject.put("annonce_id", annonce_id + "");
								jObject.put("apikey", context.getString(R.string.API_KEY) + "");
							} catch (Exception e) {
								e.printStackTrace();
							}
							Functions.LOGE("jObject.toString()", "---------->" + jObject.toString());

							// Building Parameters
							ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
							getParameters.add(new BasicNameValuePair("content", jObject.toString()));
							
							WebClient httpClient = new WebClient(context.getString(R.string.URL_DELETE_FAVORIS), getParameters);
							httpClient.execute(Constants.HTTP_METHOD_POST);
							String response = httpClient.getStringResponse();
							
							Functions.LOGE("================", "========== response ====== : " + response);
								
							try {
								
								JSONObject jResponse = new JSONObject(response);
								if(jResponse.getString("result").equals("SUCCESS") || jResponse.getString("result") == "SUCCESS"){
									succes = true;
								}else{
									succes = false;
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							return succes;
		     }

				
				
				
		 //LES ANNONCES AMMISES PAR CE USER
		//---------------------------
			public static ArrayList<Annonce> getMesPubs(Context context, int user_id, int page){

			
			// Building Parameters
			ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
			
			// Only user_id and page are sent. There is no active filter and no offre_demande,
			// unlike the favorites list.
			getParameters.add(new BasicNameValuePair("user_id", user_id+""));
			getParameters.add(new BasicNameValuePair("page", page+""));
			
			WebClient httpClient = new WebClient(context.getString(R.string.URL_GET_MES_PUBS), getParameters);
			httpClient.execute(Constants.HTTP_METHOD_GET);
			
			String result = httpClient.getStringResponse();
				
			// The reply string goes straight to the parser, and its list is returned as is.
			ArrayList<Annonce> listAnnonce = AnnonceManager.parseAnnonce(result,4);
			
			return listAnnonce;
		}
		
		
		
		// SUPPRIMER UN ANNONCE
		//-------------------------------------
		public static boolean deleteAnnonce(Context context, int user_id, int annonce_id){
					// false is kept on any failure or on any result other than SUCCESS.
					boolean succes = false;
					JSONObject jObject = new JSONObject();

					try {
						jObject.put("user_id", user_id + "");
						// The announcement id goes under the key id here, while the favorite and
						// alert calls use annonce_id.
						jObject.put("id", annonce_id + "");
						jObject.put("apikey", context.getString(R.string.API_KEY) + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Functions.LOGE("jObject.toString()", "---------->" + jObject.toString());

					// Building Parameters
					ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
					getParameters.add(new BasicNameValuePair("content", jObject.toString()));
					
					WebClient httpClient = new WebClient(context.getString(R.string.URL_DELETE_ANNONCE), getParameters);
					httpClient.execute(Constants.HTTP_METHOD_POST);
					String response = httpClient.getStringResponse();
					
					Functions.LOGE("================", "========== response ====== : " + response);
						
					try {
						JSONObject jResponse = new JSONObject(response);
						if(jResponse.getString("result").equals("SUCCESS") || jResponse.getString("result") == "SUCCESS"){
							succes = true;
						}else{
							succes = false;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					return succes;
		}
		
		
		
		


		    //LES ANNONCES ALERTS
			//---------------------------
		 public static ArrayList<Annonce> getMesAlerts(Context context, int fuser, int page){

				
				// Building Parameters
				ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
				
				// Only active alerts are requested. They are parsed with mode 5, where favorites
				// use mode 3 and own posts mode 4.
				getParameters.add(new BasicNameValuePair("fuser", fuser+""));
				getParameters.add(new BasicNameValuePair("page", page+""));
				getParameters.add(new BasicNameValuePair("est_active", "1"));

				
				// Sent by GET like the other lists. fuser names the user, as in getMesFavoris, but
				// no offre_demande filter is sent.
				WebClient httpClient = new WebClient(context.getString(R.string.URL_GET_ALERT), getParameters);
				httpClient.execute(Constants.HTTP_METHOD_GET);
				
				String result = httpClient.getStringResponse();
				
				ArrayList<Annonce> listAnnonce = AnnonceManager.parseAnnonce(result,5);
				
				return listAnnonce;
			}




            // SUPPRIMER UN ALERT
            //-------------------------------------
            public static boolean deleteAlert(Context context, int user_id, int annonce_id){
                        // The body and reply check are the same as in deleteFavoris, keyed by
                        // annonce_id, against the alert-deletion URL. The reply is not logged
                        // before parsing.
                        boolean succes = false;
                        JSONObject jObject = new JSONObject();

                        try {
                            jObject.put("user_id", user_id + "");
                            jObject.put("annonce_id", annonce_id + "");
                            jObject.put("apikey", context.getString(R.string.API_KEY) + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Functions.LOGE("jObject.toString()", "---------->" + jObject.toString());

                        // Building Parameters
                        ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
                        getParameters.add(new BasicNameValuePair("content", jObject.toString()));

                        WebClient httpClient = new WebClient(context.getString(R.string.URL_DELETE_ALERT), getParameters);
                        httpClient.execute(Constants.HTTP_METHOD_POST);
                        String response = httpClient.getStringResponse();

                        try {
                            JSONObject jResponse = new JSONObject(response);
                            if(jResponse.getString("result").equals("SUCCESS") || jResponse.getString("result") == "SUCCESS"){
                                succes = true;
                            }else{
                                succes = false;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return succes;
            }
		
		
		
							

	/**
	 * Builds a Candidate when flag_ec is 1 and an Enterprise when it is 2. Any other flag, or any
	 * exception while reading, returns null.
	 */
	private static User parseUser(JSONObject jUser){
		
		User mUser = null;
		
		try{
			
			// flag_ec decides both which nested objects are read and which subtype is built; -1 is
			// passed as the fallback when the field is absent.
			int flag_ec = Functions.setIntAttribute("flag_ec", jUser, -1);
			
			Experience experience = null;
			Niveau niveau = null;
			Metier metier = null;
			
			
			// A Candidate carries Experience and Niveau objects, each built from id, nom and
			// guide. A missing nested object leaves that field null.
			if(flag_ec == 1){
				JSONObject jExperience = Functions.setJSONObjectAttribute("Experience", jUser);
				JSONObject jNiveau = Functions.setJSONObjectAttribute("Niveau", jUser);
				
				
				if(jExperience != null){
					experience = new Experience(Functions.setIntAttribute("id", jExperience, -1),
												Functions.setStringAttribute("nom", jExperience, null),
												Functions.setIntAttribute("guide", jExperience, -1));
				}
				
				if(jNiveau != null){
					niveau = new Niveau(Functions.setIntAttribute("id", jNiveau, -1),
										Functions.setStringAttribute("nom", jNiveau, null),
										Functions.setIntAttribute("guide", jNiveau, -1));
				}
				
			}else if(flag_ec == 2){
				// An Enterprise carries one Metier built from the same three fields.
				JSONObject jMetier = Functions.setJSONObjectAttribute("Metier", jUser);
				if(jMetier != null){
					metier = new Metier(Functions.setIntAttribute("id", jMetier, -1),
										Functions.setStringAttribute("nom", jMetier, null),
										Functions.setIntAttribute("guide", jMetier, -1));
				}
			}
			
			// Both account types read the Metiers and Regions settings arrays; they are read after
			// the subtype-specific objects but before the user is built.
			JSONArray jMetiers = Functions.setJSONArrayAttribute("Metiers", jUser);
			JSONArray jRegions = Functions.setJSONArrayAttribute("Regions", jUser);
			
			
			ArrayList<DataReglage> listReglageMetiers = null;
			ArrayList<DataReglage> listReglageRegions = null;
			
			// An absent or empty array leaves the list null rather than empty. For example,
			// Metiers [{guide: 4, nom: "A"}, {guide: 7, nom: "B"}] gives two entries, (4, "A",
			// true) and (7, "B", true).
			if(jMetiers != null && jMetiers.length() != 0){
				listReglageMetiers = new ArrayList<DataReglage>();
				
				DataReglage reglage = null;
				
				for(int i = 0; i < jMetiers.length(); i++){
					 // Each entry takes the guide field, not id, with an empty-string fallback for
					 // nom, and is always marked true.
					 reglage = new DataReglage(Functions.setIntAttribute("guide", jMetiers.getJSONObject(i), -1),
							 					    Functions.setStringAttribute("nom", jMetiers.getJSONObject(i), ""),true);
					 listReglageMetiers.add(reglage);
				 }
			}
				
				// The region settings are built the same way, including null for an absent or
				// empty array.
				if(jRegions != null && jRegions.length() != 0){
					listReglageRegions = new ArrayList<DataReglage>();
					
					DataReglage reglage = null;
					
					for(int i = 0; i < jRegions.length(); i++){
						 reglage = new DataReglage(Functions.setIntAttribute("guide", jRegions.getJSONObject(i), -1),
								 					    Functions.setStringAttribute("nom", jRegions.getJSONObject(i), ""), true);
						 listReglageRegions.add(reglage);
					 }
				}
					
				// The email comes from email_address and the offer/demand choice from
				// offre_demande_reglage, with 0 as its fallback. first_name and last_name fill the
				// same constructor slots that nom and prenom fill in modifyProfilCandidate.
				if(flag_ec == 1){
					mUser = new Candidate(Functions.setIntAttribute("id", jUser, -1), Functions.setStringAttribute("email_address", jUser, null), 
							 								  Functions.setStringAttribute("tel", jUser, null),listReglageMetiers, listReglageRegions, 
							 								  Functions.setIntAttribute("offre_demande_reglage", jUser, 0), 
							 								  Functions.setStringAttribute("adresse", jUser, null), Functions.setStringAttribute("logo", jUser, null), 
							 								  Functions.setStringAttribute("first_name", jUser, null),Functions.setStringAttribute("last_name", jUser, null), 
							 								  experience, niveau);
				}else if(flag_ec == 2){
					// The Enterprise takes nom_commercial, fax, siteweb and the parsed Metier in
					// place of the Candidate's names, experience and niveau.
					mUser = new Enterprise(Functions.setIntAttribute("id", jUser, -1), Functions.setStringAttribute("email_address", jUser, null), 
			 								  Functions.setStringAttribute("tel", jUser, null),listReglageMetiers, listReglageRegions, 
			 								  Functions.setIntAttribute("offre_demande_reglage", jUser, 0), 
			 								  Functions.setStringAttribute("adresse", jUser, null), Functions.setStringAttribute("logo", jUser, null), 
			 								  Functions.setStringAttribute("nom_commercial", jUser, null),Functions.setStringAttribute("fax", jUser, null), 
			 								  Functions.setStringAttribute("siteweb", jUser, null), metier);
				}
				
				
			
			
		}catch(Exception e){
			// Any failure, such as a non-object element inside a settings array, discards the
			// partially read user.
			mUser = null;
			e.printStackTrace();
		}
		
		return mUser;
	}
	
	
}
