/*
 * Wraps the listing web service: getLastAnnonces and searchAnnonce send GET requests with filter
 * parameters and pass the reply text to parseAnnonce, which builds Annonce objects and stores the
 * page count in one static counter chosen by a numeric code. publierOffre and publierDemande POST
 * a new listing as one JSON string in a content parameter. modifierOffre and modifierDemande POST
 * only the fields that differ from DetailFragmentActivity.annonce, so that static must hold the
 * listing being edited before either is called. Every request goes through WebClient: the
 * parameters are built first, execute runs with the HTTP method, and getStringResponse is read
 * afterward. Integer arguments use -1 to mean "not set".
 */
package com.dalvimex.tunisieemploi.object;

import static com.dalvimex.tunisieemploi.utils.Functions.LOGE;
import static com.dalvimex.tunisieemploi.utils.Functions.isEquals;
import static com.dalvimex.tunisieemploi.utils.Functions.isStringEmpty;
import static com.dalvimex.tunisieemploi.utils.Functions.setIntAttribute;
import static com.dalvimex.tunisieemploi.utils.Functions.setJSONObjectAttribute;
import static com.dalvimex.tunisieemploi.utils.Functions.setStringAttribute;

import android.content.Context;

import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.DetailFragmentActivity;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.webclient.WebClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Every member is static, so the page counters below are shared by every caller in the process and
 * there is no per-instance state.
 */
public class AnnonceManager {

	/**
	 * Page count of the latest-listings feed, overwritten from the reply's nbrPage whenever
	 * parseAnnonce runs with code 1, as getLastAnnonces does; it starts at 1 before any reply and
	 * becomes 0 when the server reports no pages.
	 */
	public static int NBR_PAGE = 1;
	/**
	 * Page count for search results, written by parseAnnonce with code 2, which searchAnnonce
	 * passes.
	 */
	public static int NBR_PAGE_SEARCH = 1;
	/**
	 * Written by parseAnnonce with code 3; no method of this class passes that code.
	 */
	public static int NBR_PAGE_FAVORIS = 1;
	/**
	 * Written by parseAnnonce with code 4, the branch that also reads an etat value per entry.
	 */
	public static int NBR_PAGE_PUBS = 1;
	/**
	 * Written by parseAnnonce with code 5; no method of this class passes that code.
	 */
	public static int NBR_PAGE_ALERTS = 1;
	
	/**
	 * Fetches one page of active listings of the given kind from URL_LAST and returns them parsed,
	 * or null when the reply is empty or fails to parse. Passing -1 for metier_guid or region_guid
	 * drops that filter instead of sending -1. As a side effect NBR_PAGE is replaced with the
	 * server's page count, so a caller paging through results can read it after this returns.
	 */
	public static ArrayList<Annonce> getLastAnnonces(Context context, int offre_demande, int metier_guid, int region_guid, int page) {
		
		ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();

		// The active flag is hard-coded, so inactive listings cannot be requested through this
		// method.
		getParameters.add(new BasicNameValuePair("est_active", "1"));
		
		// offre_demande is forwarded unchanged; for this same key, publierOffre sends 1 and
		// publierDemande sends 2.
		getParameters.add(new BasicNameValuePair("offre_demande", ""
				+ offre_demande));
		
		// The Java parameter is metier_guid but the query key is metier_guide, the same key
		// searchAnnonce uses: metier_guid 7 adds metier_guide=7, while -1 leaves the key out.
		if(metier_guid != -1)
			getParameters.add(new BasicNameValuePair("metier_guide", ""
				+ metier_guid));

		if(region_guid != -1)
			getParameters.add(new BasicNameValuePair("region_guide", ""
				+ region_guid));
		
		// The page number is sent as given, without a range check; the upper bound is only known
		// afterward, from NBR_PAGE as set by parseAnnonce.
		getParameters.add(new BasicNameValuePair("page", "" + page));
		
		// The endpoint is read from string resources through the Context, which is the only use of
		// the Context in this method.
		WebClient wc = new WebClient(context.getString(R.string.URL_LAST),
				getParameters);
		// The reply text is read from this same WebClient immediately after execute.
		wc.execute(Constants.HTTP_METHOD_GET);

		// Code 1 tells parseAnnonce to store the page count in NBR_PAGE rather than in the search
		// or other counters.
		return parseAnnonce(wc.getStringResponse(), 1);
	}

	/**
	 * Publishes a new job offer and returns 1 when the server answers with result SUCCESS,
	 * otherwise 0, including when the request fails, the body is not JSON or it has no result key.
	 * Empty strings and -1 identifiers are left out of the payload, so only fields the user filled
	 * in are sent; titre and description are always sent.
	 */
	public static int publierOffre(Context context, String titre,
			String description, String email, String tel, String adresse,
			String photo, int user_id, int contrat_id, int region_id,
			int niveau_id, int metier_id, int type_emploi_id,
			int experience_id, String nom_commercial, String fax, String siteWeb) {
		// Starts as failure; only a parsed SUCCESS result changes it.
		int isInserted = 0;
		JSONObject jObject = new JSONObject();
		// A failure while filling the object is only printed; whatever was added before it is
		// still serialized and posted below.
		try {
			// Concatenating with an empty string sends a null titre as the text "null"; titre and
			// description are not checked for emptiness.
			jObject.put("titre", "" + titre);
			jObject.put("description", "" + description);
			// isStringEmpty decides whether each optional contact field is sent; an empty email
			// leaves the key out rather than sending an empty value.
			if (!isStringEmpty(email))
				jObject.put("email", "" + email);
			if (!isStringEmpty(tel))
				jObject.put("tel", "" + tel);
			if (!isStringEmpty(adresse))
				jObject.put("adresse", "" + adresse);
			// Fixed to 1 here, which marks the listing as an offer; publierDemande sends 2 for the
			// same key.
			jObject.put("offre_demande", "1");
			if (!isStringEmpty(photo))
				jObject.put("photo", "" + photo);
			
			// -1 is the sentinel for an unselected choice: user_id 12 is sent as "12", while -1
			// adds no key. Every identifier is sent as a JSON string, not a number.
			if (user_id != -1)
				jObject.put("user_id", "" + user_id);

			if (contrat_id != -1)
				jObject.put("contrat_id", "" + contrat_id);

			if (region_id != -1)
				jObject.put("region_id", "" + region_id);

			if (niveau_id != -1)
				jObject.put("niveau_id", "" + niveau_id);

			if (metier_id != -1)
				jObject.put("metier_id", "" + metier_id);

			if (type_emploi_id != -1)
				jObject.put("type_emploi_id", "" + type_emploi_id);

			if (experience_id != -1)
				jObject.put("experience_id", "" + experience_id);

			// The company name, fax and website fields appear only in offers and are likewise
			// skipped when empty.
			if (!isStringEmpty(nom_commercial))
				jObject.put("nom_commercial", "" + nom_commercial);
			if (!isStringEmpty(fax))
				jObject.put("fax", "" + fax);
			if (!isStringEmpty(siteWeb))
				jObject.put("siteweb", "" + siteWeb);

			// The API key comes from string resources and is added last, after all listing fields.
			jObject.put("apikey", "" + context.getString(R.string.API_KEY));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Although named for GET, this list carries the body of the POST below.
		ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
		// The whole listing travels as one serialized JSON string under the single form key
		// content, so individual fields are not separate form keys.
		getParameters.add(new BasicNameValuePair("content", "" + jObject.toString()));
		WebClient wc = new WebClient(
				context.getString(R.string.URL_PUBLISH), getParameters);
		// Sent with POST through the same WebClient class used for the GET listing calls.
		wc.execute(Constants.HTTP_METHOD_POST);
		String response = wc.getStringResponse();
		// The raw reply is passed to LOGE on every call, whatever its outcome.
		LOGE("================", "========== response ====== : "
				+ response);
		try {
			// A null or non-JSON reply makes this parse throw; the catch below keeps the 0 result.
			JSONObject json = new JSONObject(response);

			// Only the exact text SUCCESS in the result key counts as inserted; any other value
			// leaves 0.
			if (json.getString("result").equals("SUCCESS") || json.getString("result") == "SUCCESS")
				isInserted = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInserted;
	}

	/**
	 * Publishes a job request the same way publierOffre publishes an offer, with offre_demande
	 * fixed to 2 and the person's nom and prenom in place of company name, fax and website.
	 * Returns 1 only when the server reports SUCCESS, and 0 otherwise.
	 */
	public static int publierDemande(Context context, String titre,
			String description, String email, String tel, String adresse,
			String photo, int user_id, int contrat_id, int region_id,
			int niveau_id, int metier_id, int type_emploi_id,
			int experience_id, String nom, String prenom) {
		int isInserted = 0;
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("titre", "" + titre);
			jObject.put("description", "" + description);
			if (!isStringEmpty(email))
				jObject.put("email", "" + email);
			if (!isStringEmpty(tel))
				jObject.put("tel", "" + tel);
			if (!isStringEmpty(adresse))
				jObject.put("adresse", "" + adresse);
			// 2 marks the listing as a request; publierOffre uses 1.
			jObject.put("offre_demande", "2");
			if (!isStringEmpty(photo))
				jObject.put("photo", "" + photo);
			
			// The same -1 convention as publierOffre applies: the key is left out rather than sent
			// as -1.
			if (user_id != -1)
				jObject.put("user_id", "" + user_id);

			if (contrat_id != -1)
				jObject.put("contrat_id", "" + contrat_id);

			if (region_id != -1)
				jObject.put("region_id", "" + region_id);

			if (niveau_id != -1)
				jObject.put("niveau_id", "" + niveau_id);

			if (metier_id != -1)
				jObject.put("metier_id", "" + metier_id);

			if (type_emploi_id != -1)
				jObject.put("type_emploi_id", "" + type_emploi_id);

			if (experience_id != -1)
				jObject.put("experience_id", "" + experience_id);

			// Name fields are only sent when non-empty, so a request can be posted without them.
			if (!isStringEmpty(nom))
				jObject.put("nom", "" + nom);
			if (!isStringEmpty(prenom))
				jObject.put("prenom", "" + prenom);

			jObject.put("apikey", context.getString(R.string.API_KEY));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
		// The same single content parameter as publierOffre is posted to the same URL_PUBLISH
		// endpoint; the two kinds differ only by offre_demande inside the JSON.
		getParameters.add(new BasicNameValuePair("content", jObject.toString()));
		WebClient wc = new WebClient(
				context.getString(R.string.URL_PUBLISH), getParameters);
		wc.execute(Constants.HTTP_METHOD_POST);
		String response = wc.getStringResponse();
		LOGE("================", "========== response ====== : "
				+ response);
		try {
			JSONObject json = new JSONObject(response);

			// A missing result key throws from getString and is caught, giving 0.
			if (json.getString("result").equals("SUCCESS") || json.getString("result") == "SUCCESS")
				isInserted = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInserted;
	}

	/**
	 * Updates an existing offer by sending only what changed compared with
	 * DetailFragmentActivity.annonce, which must hold the listing as last loaded. Returns 1 when
	 * the server reports SUCCESS, -1 when it reports ERROR UPLOAD PHOTO, and 0 for any other reply
	 * or a failed request. Passing is_delete = 1 adds a delete flag to the same update call.
	 */
	public static int modifierOffre(Context context, int annonce_id,
			String titre, String description, String email, String tel,
			String adresse, String photo, int user_id, int contrat_id,
			int region_id, int niveau_id, int metier_id, int type_emploi_id,
			int experience_id, String nom_commercial, String fax,
			String siteWeb, int is_delete) {
		// There are three outcomes here instead of the two in the publish methods, so callers can
		// tell a photo upload error from other failures.
		int isInserted = 0;
		JSONObject jObject = new JSONObject();
		try {
			// id and user_id are sent on every update; when nothing else changed, the payload
			// holds only these two and apikey.
			jObject.put("id", "" + annonce_id);

			jObject.put("user_id", "" + user_id);

			// Each text field is compared with the stored copy through isEquals and added only
			// when it differs. If DetailFragmentActivity.annonce is null, the exception is caught
			// below and the request is still sent with just id and user_id.
			if (!isEquals(DetailFragmentActivity.annonce.getTitre(), titre))
				jObject.put("titre", "" + titre);

			if (!isEquals(DetailFragmentActivity.annonce.getDescription(), description))
				jObject.put("description", "" + description);

			if (!isEquals(DetailFragmentActivity.annonce.getEmail(), email))
				jObject.put("email", "" + email);

			if (!isEquals(DetailFragmentActivity.annonce.getTel(), tel))
				jObject.put("tel", "" + tel);

			if (!isEquals(DetailFragmentActivity.annonce.getAdresse(), adresse))
				jObject.put("adresse", "" + adresse);
			
			// The delete flag is only sent for exactly 1; 0 or any other value leaves it out.
			if (is_delete == 1)
				jObject.put("is_delete", "" + is_delete);
			
			// The photo is not compared with the stored listing: any non-empty value is sent on
			// every update.
			if (!isStringEmpty(photo))
				jObject.put("photo", "" + photo);

			// A changed choice is sent, and a choice reset to -1 is sent as an empty string rather
			// than -1. For a stored contrat of 3, passing 5 sends "5", passing -1 sends "" and
			// passing 3 sends nothing.
			if (DetailFragmentActivity.annonce.getContrat_id() != contrat_id)	{
				if(contrat_id == -1)
					jObject.put("contrat_id", "");
				else
					jObject.put("contrat_id", "" + contrat_id);
			}

			// The same compare, clear-with-empty-string rule applies to the region and to each
			// identifier after it.
			if (DetailFragmentActivity.annonce.getRegion_id() != region_id)	{
				if(region_id == -1)
					jObject.put("region_id", "");
				else
					jObject.put("region_id", "" + region_id);
			}

			if (DetailFragmentActivity.annonce.getNiveau_id() != niveau_id)	{
				if(niveau_id == -1)
					jObject.put("niveau_id", "");
				else
					jObject.put("niveau_id", "" + niveau_id);
			}

			if (DetailFragmentActivity.annonce.getMetier_id() != metier_id)	{
				if(metier_id == -1)
					jObject.put("metier_id", "");
				else
					jObject.put("metier_id", "" + metier_id);
			}

			if (DetailFragmentActivity.annonce.getType_emploi_id() != type_emploi_id)	{
				if(type_emploi_id == -1)
					jObject.put("type_emploi_id", "");
				else
					jObject.put("type_emploi_id", "" + type_emploi_id);
			}

			if (DetailFragmentActivity.annonce.getExperience_id() != experience_id)	{
				if(experience_id == -1)
					jObject.put("experience_id", "");
				else
					jObject.put("experience_id", "" + experience_id);
			}

			// Offer-only text fields follow the same compare-then-send rule as the contact fields.
			if (!isEquals(DetailFragmentActivity.annonce.getNom_commercial(), nom_commercial))
				jObject.put("nom_commercial", "" + nom_commercial);

			if (!isEquals(DetailFragmentActivity.annonce.getFax(), fax))
				jObject.put("fax", "" + fax);

			if (!isEquals(DetailFragmentActivity.annonce.getSiteWeb(), siteWeb))
				jObject.put("siteweb", "" + siteWeb);

			// apikey is added after all differences have been collected.
			jObject.put("apikey", context.getString(R.string.API_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
		getParameters.add(new BasicNameValuePair("content", jObject.toString()));
		// Updates go to URL_MODIFIER_ANNONCE rather than the publish URL; offers and requests both
		// use it.
		WebClient wc = new WebClient(
				context.getString(R.string.URL_MODIFIER_ANNONCE), getParameters);
		wc.execute(Constants.HTTP_METHOD_POST);
		String response = wc.getStringResponse();
		LOGE("================", "========== response ====== : "
				+ response);
		try {
			JSONObject json = new JSONObject(response);

			// SUCCESS is checked first and gives 1, so a reply cannot produce both codes.
			if (json.getString("result").equals("SUCCESS") || json.getString("result") == "SUCCESS")	{
				isInserted = 1;
			}
			else if(json.getString("result").equals("ERROR UPLOAD PHOTO") || json.getString("result") == "ERROR UPLOAD PHOTO") {
				isInserted = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInserted;
	}

	/**
	 * This is the same diff-based update as modifierOffre, for a job request. id, user_id, contact
	 * fields, is_delete, photo and the -1 identifiers are handled identically, with the same 1, -1
	 * or 0 result; nom and prenom replace the company fields.
	 */
	public static int modifierDemande(Context context, int annonce_id,
			String titre, String description, String email, String tel,
			String adresse, String photo, int user_id, int contrat_id,
			int region_id, int niveau_id, int metier_id, int type_emploi_id,
			int experience_id, String nom, String prenom, int is_delete) {
		int isInserted = 0;
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("id", "" + annonce_id);

			jObject.put("user_id", "" + user_id);

			if (!isEquals(DetailFragmentActivity.annonce.getTitre(), titre))
				jObject.put("titre", "" + titre);

			if (!isEquals(DetailFragmentActivity.annonce.getDescription(), description))
				jObject.put("description", "" + description);

			if (!isEquals(DetailFragmentActivity.annonce.getEmail(), email))
				jObject.put("email", "" + email);

			if (!isEquals(DetailFragmentActivity.annonce.getTel(), tel))
				jObject.put("tel", "" + tel);

			if (!isEquals(DetailFragmentActivity.annonce.getAdresse(), adresse))
				jObject.put("adresse", "" + adresse);
			
			if (is_delete == 1)
				jObject.put("is_delete", "" + is_delete);
			
			if (!isStringEmpty(photo))
				jObject.put("photo", "" + photo);

			// An identifier that differs from the stored one is sent, with -1 turned into an empty
			// string; an unchanged one is left out.
			if (DetailFragmentActivity.annonce.getContrat_id() != contrat_id)	{
				if(contrat_id == -1)
					jObject.put("contrat_id", "");
				else
					jObject.put("contrat_id", "" + contrat_id);
			}

			if (DetailFragmentActivity.annonce.getRegion_id() != region_id)	{
				if(region_id == -1)
					jObject.put("region_id", "");
				else
					jObject.put("region_id", "" + region_id);
			}

			if (DetailFragmentActivity.annonce.getNiveau_id() != niveau_id)	{
				if(niveau_id == -1)
					jObject.put("niveau_id", "");
				else
					jObject.put("niveau_id", "" + niveau_id);
			}

			if (DetailFragmentActivity.annonce.getMetier_id() != metier_id)	{
				if(metier_id == -1)
					jObject.put("metier_id", "");
				else
					jObject.put("metier_id", "" + metier_id);
			}

			if (DetailFragmentActivity.annonce.getType_emploi_id() != type_emploi_id)	{
				if(type_emploi_id == -1)
					jObject.put("type_emploi_id", "");
				else
					jObject.put("type_emploi_id", "" + type_emploi_id);
			}

			if (DetailFragmentActivity.annonce.getExperience_id() != experience_id)	{
				if(experience_id == -1)
					jObject.put("experience_id", "");
				else
					jObject.put("experience_id", "" + experience_id);
			}

			// nom is compared with the stored first name and prenom with the stored last name,
			// matching the first_name and last_name keys parseAnnonce reads for requests; the
			// update itself sends them under nom and prenom.
			if (!isEquals(DetailFragmentActivity.annonce.getFirst_name(), nom))
				jObject.put("nom", "" + nom);

			if (!isEquals(DetailFragmentActivity.annonce.getLast_name(), prenom))
				jObject.put("prenom", "" + prenom);

			jObject.put("apikey", context.getString(R.string.API_KEY));

		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();
		getParameters.add(new BasicNameValuePair("content", jObject.toString()));
		WebClient wc = new WebClient(
				context.getString(R.string.URL_MODIFIER_ANNONCE), getParameters);
		wc.execute(Constants.HTTP_METHOD_POST);
		String response = wc.getStringResponse();
		LOGE("================", "========== response ====== : "
				+ response);
		try {
			JSONObject json = new JSONObject(response);

			// Reply handling matches modifierOffre: 1 for SUCCESS, -1 for ERROR UPLOAD PHOTO, 0
			// otherwise.
			if (json.getString("result").equals("SUCCESS") || json.getString("result") == "SUCCESS")	{
				isInserted = 1;
			}
			else if(json.getString("result").equals("ERROR UPLOAD PHOTO") || json.getString("result") == "ERROR UPLOAD PHOTO") {
				isInserted = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInserted;
	}

	/**
	 * Runs a filtered search over active listings of one kind and returns one page of results, or
	 * null when the reply is empty or fails to parse. Any filter set to -1 and an empty word are
	 * left out, so calling with all -1 and no word sends only est_active, offre_demande and page.
	 * Parsing with code 2 stores the page count in NBR_PAGE_SEARCH and leaves NBR_PAGE from
	 * getLastAnnonces untouched.
	 */
	public static ArrayList<Annonce> searchAnnonce(Context context, String word, int metier_guide,
			int region_guide, int type_emploi_guide, int contrat_guide, int niveau_guide,
			int experience_guide, int offre_demande, int page) {

		ArrayList<NameValuePair> getParameters = new ArrayList<NameValuePair>();

		// Search is limited to active listings, as getLastAnnonces is.
		getParameters.add(new BasicNameValuePair("est_active", "1"));
		
		getParameters.add(new BasicNameValuePair("offre_demande", ""
				+ offre_demande));
		
		// For example, metier_guide 4 with region_guide -1 adds metier_guide=4 and no region key.
		if(metier_guide != -1)
			getParameters.add(new BasicNameValuePair("metier_guide", ""
				+ metier_guide));

		if(region_guide != -1)
			getParameters.add(new BasicNameValuePair("region_guide", ""
				+ region_guide));

		if(type_emploi_guide != -1)
			getParameters.add(new BasicNameValuePair("type_emploi_guide", ""
				+ type_emploi_guide));

		if(contrat_guide != -1)
			getParameters.add(new BasicNameValuePair("contrat_guide", ""
				+ contrat_guide));

		if(niveau_guide != -1)
			getParameters.add(new BasicNameValuePair("niveau_guide", ""
				+ niveau_guide));

		if(experience_guide != -1)
			getParameters.add(new BasicNameValuePair("experience_guide", ""
				+ experience_guide));
		
		// The search text is only sent when non-empty, using the same isStringEmpty check the
		// publish methods apply to optional fields.
		if(!isStringEmpty(word))
			getParameters.add(new BasicNameValuePair("word", ""
					+ word));
		
		// page is always sent, after the filters.
		getParameters.add(new BasicNameValuePair("page", "" + page));
		
		WebClient wc = new WebClient(context.getString(R.string.URL_SEARCH),
				getParameters);
		// Search uses GET, like getLastAnnonces, but against URL_SEARCH.
		wc.execute(Constants.HTTP_METHOD_GET);

		// Code 2 routes the page count into NBR_PAGE_SEARCH.
		return parseAnnonce(wc.getStringResponse(), 2);
	}

	/**
	 * Turns a list reply into Annonce objects. The reply is one JSON object with an nbrPage count
	 * and one entry per listing under the keys "0", "1" and so on. who picks the counter that
	 * receives nbrPage: 1 NBR_PAGE, 2 NBR_PAGE_SEARCH, 3 NBR_PAGE_FAVORIS, 4 NBR_PAGE_PUBS, 5
	 * NBR_PAGE_ALERTS. Returns null for a null or empty reply or any parse error, an empty list
	 * when nbrPage is 0 or who is outside 1 to 5, and otherwise the listings in index order.
	 */
	public static ArrayList<Annonce> parseAnnonce(String response, int who) {
		// Stays null unless the reply has text, so callers must handle a null result as well as an
		// empty list.
		ArrayList<Annonce> list = null;
		// A null or empty reply skips parsing entirely and returns null, leaving every page
		// counter at its previous value.
		if (response != null && !response.equals(null) && response.length() > 0) {
			try {
				// The list is created before parsing, so the early returns below hand back an
				// empty list rather than null.
				list = new ArrayList<Annonce>();
				JSONObject json = new JSONObject(response);
				
				// The five branches build listings identically except for which counter they
				// update and, for code 4, the final constructor argument.
				if(who == 1) {
					// The counter is written before any entry is read, so it keeps the new value
					// even if a later entry fails and the method returns null.
					NBR_PAGE = setIntAttribute("nbrPage", json, 0);
					// Zero pages means there is nothing to read: the entries are skipped and an
					// empty list is returned.
					if(NBR_PAGE == 0)
						return list;
					
					// The loop runs one time fewer than the number of keys, leaving out nbrPage. A
					// reply with keys nbrPage, "0", "1", "2" has length 4 and reads entries 0 to
					// 2. This relies on the object holding exactly nbrPage plus the numbered
					// entries.
					for (int i = 0; i < json.length() - 1; i++) {
						// getJSONObject throws when a numbered key is missing or is not an object;
						// the catch then discards the whole list and returns null.
						JSONObject js = json.getJSONObject("" + i);
						
						Annonce a;
						
						// offre_demande 1, or the default 1 given to the helper, selects the offer
						// constructor with nom_commercial, fax and siteweb; any other value
						// selects the request constructor with first_name and last_name.
						if (setIntAttribute("offre_demande", js, 1) == 1) {
							// Each related choice (Contrat, Region, Niveau, Metier, TypeEmploi,
							// Experience) is a nested object read three times, for id, guide and
							// nom, with -1 and empty text passed as the helpers' defaults. The
							// trailing 1 is a constant last argument in this branch.
							a = new Annonce(
									setIntAttribute("id", js, -1),
									setStringAttribute("titre", js, ""),
									setStringAttribute("description", js, ""),
									setStringAttribute("email", js, ""),
									setStringAttribute("tel", js, ""),
									setStringAttribute("adresse", js, ""),
									setStringAttribute("nom_commercial", js, ""),
									setStringAttribute("fax", js, ""),
									setStringAttribute("siteweb", js, ""),
									setIntAttribute("offre_demande", js, 1),
									setStringAttribute("photo", js, null),
									setStringAttribute("created_at", js, null),
									setStringAttribute("updated_at", js, null),
									
									setIntAttribute("id", setJSONObjectAttribute("Contrat", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Contrat", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Contrat", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Region", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Region", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Region", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Niveau", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Niveau", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Niveau", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Metier", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Metier", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Metier", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("TypeEmploi", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("TypeEmploi", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("TypeEmploi", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Experience", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Experience", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Experience", js), ""),
									1);
						} else {
							// The request constructor takes one argument fewer, because first_name
							// and last_name replace the three offer fields; its nested choices are
							// read the same way.
							a = new Annonce(
									setIntAttribute("id", js, -1),
									setStringAttribute("titre", js, ""),
									setStringAttribute("description", js, ""),
									setStringAttribute("email", js, ""),
									setStringAttribute("tel", js, ""),
									setStringAttribute("adresse", js, ""),
									setStringAttribute("first_name", js, ""),
									setStringAttribute("last_name", js, ""),
									setIntAttribute("offre_demande", js, 1),
									setStringAttribute("photo", js, null),
									setStringAttribute("created_at", js, null),
									setStringAttribute("updated_at", js, null),
									
									setIntAttribute("id", setJSONObjectAttribute("Contrat", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Contrat", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Contrat", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Region", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Region", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Region", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Niveau", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Niveau", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Niveau", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Metier", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Metier", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Metier", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("TypeEmploi", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("TypeEmploi", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("TypeEmploi", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Experience", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Experience", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Experience", js), ""),
									1);
						}
						
						// Entries are appended in index order, so list order follows the numbered
						// keys.
						list.add(a);
					}
					return list;
				} else if(who == 2) {
					// Parsing is the same as code 1; only the counter differs, NBR_PAGE_SEARCH,
					// which searchAnnonce relies on.
					NBR_PAGE_SEARCH = setIntAttribute("nbrPage", json, 0);
					if(NBR_PAGE_SEARCH == 0)
						return list;
					
					for (int i = 0; i < json.length() - 1; i++) {
						JSONObject js = json.getJSONObject("" + i);
						
						Annonce a;
						
						// Offer or request is decided per entry, so one page can mix both kinds.
						if (setIntAttribute("offre_demande", js, 1) == 1) {
							a = new Annonce(
									setIntAttribute("id", js, -1),
									setStringAttribute("titre", js, ""),
									setStringAttribute("description", js, ""),
									setStringAttribute("email", js, ""),
									setStringAttribute("tel", js, ""),
									setStringAttribute("adresse", js, ""),
									setStringAttribute("nom_commercial", js, ""),
									setStringAttribute("fax", js, ""),
									setStringAttribute("siteweb", js, ""),
									setIntAttribute("offre_demande", js, 1),
									setStringAttribute("photo", js, null),
									setStringAttribute("created_at", js, null),
									setStringAttribute("updated_at", js, null),
									
									setIntAttribute("id", setJSONObjectAttribute("Contrat", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Contrat", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Contrat", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Region", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Region", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Region", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Niveau", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Niveau", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Niveau", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Metier", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Metier", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Metier", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("TypeEmploi", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("TypeEmploi", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("TypeEmploi", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Experience", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Experience", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Experience", js), ""),
									1);
						} else {
							a = new Annonce(
									setIntAttribute("id", js, -1),
									setStringAttribute("titre", js, ""),
									setStringAttribute("description", js, ""),
									setStringAttribute("email", js, ""),
									setStringAttribute("tel", js, ""),
									setStringAttribute("adresse", js, ""),
									setStringAttribute("first_name", js, ""),
									setStringAttribute("last_name", js, ""),
									setIntAttribute("offre_demande", js, 1),
									setStringAttribute("photo", js, null),
									setStringAttribute("created_at", js, null),
									setStringAttribute("updated_at", js, null),
									
									setIntAttribute("id", setJSONObjectAttribute("Contrat", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Contrat", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Contrat", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Region", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Region", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Region", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Niveau", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Niveau", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Niveau", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Metier", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Metier", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Metier", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("TypeEmploi", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("TypeEmploi", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("TypeEmploi", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Experience", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Experience", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Experience", js), ""),
									1);
						}
						
						list.add(a);
					}
					return list;
				} else if(who == 3) {
					// Code 3 stores the count in NBR_PAGE_FAVORIS and builds entries exactly as
					// codes 1 and 2 do.
					NBR_PAGE_FAVORIS = setIntAttribute("nbrPage", json, 0);
					if(NBR_PAGE_FAVORIS == 0)
						return list;
					
					for (int i = 0; i < json.length() - 1; i++) {
						JSONObject js = json.getJSONObject("" + i);
						
						Annonce a;
						
						if (setIntAttribute("offre_demande", js, 1) == 1) {
							a = new Annonce(
									setIntAttribute("id", js, -1),
									setStringAttribute("titre", js, ""),
									setStringAttribute("description", js, ""),
									setStringAttribute("email", js, ""),
									setStringAttribute("tel", js, ""),
									setStringAttribute("adresse", js, ""),
									setStringAttribute("nom_commercial", js, ""),
									setStringAttribute("fax", js, ""),
									setStringAttribute("siteweb", js, ""),
									setIntAttribute("offre_demande", js, 1),
									setStringAttribute("photo", js, null),
									setStringAttribute("created_at", js, null),
									setStringAttribute("updated_at", js, null),
									
									setIntAttribute("id", setJSONObjectAttribute("Contrat", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Contrat", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Contrat", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Region", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Region", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Region", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Niveau", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Niveau", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Niveau", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Metier", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Metier", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Metier", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("TypeEmploi", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("TypeEmploi", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("TypeEmploi", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Experience", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Experience", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Experience", js), ""),
									1);
						} else {
							a = new Annonce(
									setIntAttribute("id", js, -1),
									setStringAttribute("titre", js, ""),
									setStringAttribute("description", js, ""),
									setStringAttribute("email", js, ""),
									setStringAttribute("tel", js, ""),
									setStringAttribute("adresse", js, ""),
									setStringAttribute("first_name", js, ""),
									setStringAttribute("last_name", js, ""),
									setIntAttribute("offre_demande", js, 1),
									setStringAttribute("photo", js, null),
									setStringAttribute("created_at", js, null),
									setStringAttribute("updated_at", js, null),
									
									setIntAttribute("id", setJSONObjectAttribute("Contrat", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Contrat", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Contrat", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Region", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Region", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Region", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Niveau", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Niveau", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Niveau", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Metier", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Metier", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Metier", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("TypeEmploi", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("TypeEmploi", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("TypeEmploi", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Experience", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Experience", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Experience", js), ""),
									1);
						}
						
						list.add(a);
					}
					return list;
				} else if(who == 4) {
					// Code 4 stores the count in NBR_PAGE_PUBS. It is the only branch whose last
					// constructor argument comes from the reply: the etat key, with 2 passed as
					// its default, instead of the constant 1.
					NBR_PAGE_PUBS = setIntAttribute("nbrPage", json, 0);
					if(NBR_PAGE_PUBS == 0)
						return list;
					
					for (int i = 0; i < json.length() - 1; i++) {
						JSONObject js = json.getJSONObject("" + i);
						
						Annonce a;
						
						if (setIntAttribute("offre_demande", js, 1) == 1) {
							// Apart from the etat value at the end, this offer entry is built
							// exactly as in the other branches.
							a = new Annonce(
									setIntAttribute("id", js, -1),
									setStringAttribute("titre", js, ""),
									setStringAttribute("description", js, ""),
									setStringAttribute("email", js, ""),
									setStringAttribute("tel", js, ""),
									setStringAttribute("adresse", js, ""),
									setStringAttribute("nom_commercial", js, ""),
									setStringAttribute("fax", js, ""),
									setStringAttribute("siteweb", js, ""),
									setIntAttribute("offre_demande", js, 1),
									setStringAttribute("photo", js, null),
									setStringAttribute("created_at", js, null),
									setStringAttribute("updated_at", js, null),
									
									setIntAttribute("id", setJSONObjectAttribute("Contrat", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Contrat", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Contrat", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Region", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Region", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Region", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Niveau", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Niveau", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Niveau", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Metier", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Metier", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Metier", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("TypeEmploi", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("TypeEmploi", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("TypeEmploi", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Experience", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Experience", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Experience", js), ""),
									
									setIntAttribute("etat", js, 2));
						} else {
							a = new Annonce(
									setIntAttribute("id", js, -1),
									setStringAttribute("titre", js, ""),
									setStringAttribute("description", js, ""),
									setStringAttribute("email", js, ""),
									setStringAttribute("tel", js, ""),
									setStringAttribute("adresse", js, ""),
									setStringAttribute("first_name", js, ""),
									setStringAttribute("last_name", js, ""),
									setIntAttribute("offre_demande", js, 1),
									setStringAttribute("photo", js, null),
									setStringAttribute("created_at", js, null),
									setStringAttribute("updated_at", js, null),
									
									setIntAttribute("id", setJSONObjectAttribute("Contrat", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Contrat", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Contrat", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Region", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Region", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Region", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Niveau", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Niveau", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Niveau", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Metier", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Metier", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Metier", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("TypeEmploi", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("TypeEmploi", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("TypeEmploi", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Experience", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Experience", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Experience", js), ""),
									
									setIntAttribute("etat", js, 2));
						}
						
						list.add(a);
					}
					return list;
				} else if(who == 5) {
					// Code 5 stores the count in NBR_PAGE_ALERTS and builds entries like codes 1
					// to 3, with the constant 1 as the last argument.
					NBR_PAGE_ALERTS = setIntAttribute("nbrPage", json, 0);
					if(NBR_PAGE_ALERTS == 0)
						return list;
					
					for (int i = 0; i < json.length() - 1; i++) {
						JSONObject js = json.getJSONObject("" + i);
						
						Annonce a;
						
						if (setIntAttribute("offre_demande", js, 1) == 1) {
							a = new Annonce(
									setIntAttribute("id", js, -1),
									setStringAttribute("titre", js, ""),
									setStringAttribute("description", js, ""),
									setStringAttribute("email", js, ""),
									setStringAttribute("tel", js, ""),
									setStringAttribute("adresse", js, ""),
									setStringAttribute("nom_commercial", js, ""),
									setStringAttribute("fax", js, ""),
									setStringAttribute("siteweb", js, ""),
									setIntAttribute("offre_demande", js, 1),
									setStringAttribute("photo", js, null),
									setStringAttribute("created_at", js, null),
									setStringAttribute("updated_at", js, null),
									
									setIntAttribute("id", setJSONObjectAttribute("Contrat", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Contrat", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Contrat", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Region", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Region", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Region", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Niveau", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Niveau", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Niveau", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Metier", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Metier", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Metier", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("TypeEmploi", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("TypeEmploi", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("TypeEmploi", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Experience", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Experience", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Experience", js), ""),
									1);
						} else {
							a = new Annonce(
									setIntAttribute("id", js, -1),
									setStringAttribute("titre", js, ""),
									setStringAttribute("description", js, ""),
									setStringAttribute("email", js, ""),
									setStringAttribute("tel", js, ""),
									setStringAttribute("adresse", js, ""),
									setStringAttribute("first_name", js, ""),
									setStringAttribute("last_name", js, ""),
									setIntAttribute("offre_demande", js, 1),
									setStringAttribute("photo", js, null),
									setStringAttribute("created_at", js, null),
									setStringAttribute("updated_at", js, null),
									
									setIntAttribute("id", setJSONObjectAttribute("Contrat", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Contrat", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Contrat", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Region", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Region", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Region", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Niveau", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Niveau", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Niveau", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Metier", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Metier", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Metier", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("TypeEmploi", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("TypeEmploi", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("TypeEmploi", js), ""),
											
									setIntAttribute("id", setJSONObjectAttribute("Experience", js), -1),
											setIntAttribute("guide", setJSONObjectAttribute("Experience", js), -1),
											setStringAttribute("nom", setJSONObjectAttribute("Experience", js), ""),
									1);
						}
						
						list.add(a);
					}
					return list;
				}
			} catch (Exception e) {
				// Any failure above discards the partly built list, so callers get null rather
				// than some of the entries; a counter already written keeps its new value.
				list = null;
				e.printStackTrace();
			}
		}
		// Reached for a null or empty reply, after an exception, or when who is not 1 to 5; in
		// that last case it returns the empty list created before parsing.
		return list;
	}
}
