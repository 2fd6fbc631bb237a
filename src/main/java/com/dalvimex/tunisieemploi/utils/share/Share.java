/*
 * Starts one of two share flows from the constructor alone: an e-mail chooser, or the app's
 * Facebook screen started for a result. Any other shareType does nothing. Most arguments only feed
 * the e-mail text; the Facebook branch reads only titre, description and photo.
 */
package com.dalvimex.tunisieemploi.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.activity.FacebookFragmentActivity;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.utils.Functions;

/**
 * Shares an ad; building it does the sharing. shareType 0 sends the ad by e-mail, as the HTML of
 * Functions.getStrToShare; 1 opens the Facebook screen with a link to the app and the ad's photo.
 */
public class Share {

	public Share(Activity activity, String titre, String description, int offre_demande, String typeEmploi,
			String contrat, String niveau, String experience, String metier, String first_name, String last_name,
			String nom_commercial, String region, String siteWeb, String email, String tel, String fax,
			String adresse, String photo, int shareType) {
		if (shareType == 0) {
			String html = Functions.getStrToShare(titre, description, email, adresse, tel, offre_demande, region,
					typeEmploi, contrat, niveau, experience, metier, first_name, last_name, nom_commercial, fax, siteWeb);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_SUBJECT, titre);
			// Android expects EXTRA_HTML_TEXT to come with EXTRA_TEXT, so the same HTML is also
			// given as styled text built by Html.fromHtml.
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
			intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_mail)));
		} else if (shareType == 1) {
			Intent intent = new Intent(activity, FacebookFragmentActivity.class);
			intent.putExtra(Constants.Extra.POST_LINK, Constants.FACEBOOK_SHARE_ACTION_LINK);
			intent.putExtra(Constants.Extra.POST_LINK_NAME, titre);
			// The description may hold HTML tags; they are removed, leaving plain text for the
			// post.
			intent.putExtra(Constants.Extra.POST_LINK_DESCRIPTION, Html.fromHtml(description).toString());
			intent.putExtra(Constants.Extra.POST_PICTURE,
					Functions.isStringEmpty(photo) ? null : activity.getString(R.string.IMAGE_ANNONCES) + photo);
			// Started for a result, so the calling screen receives the FROM_DETAIL_TO_FACEBOOK
			// request code back in onActivityResult.
			activity.startActivityForResult(intent, Constants.REQUEST_CODE.FROM_DETAIL_TO_FACEBOOK);
		}
	}
}
