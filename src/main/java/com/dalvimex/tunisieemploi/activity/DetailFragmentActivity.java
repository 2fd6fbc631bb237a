/*
 * Shows the full detail of one listing (annonce) passed in through the launching Intent, and
 * offers actions on it from the action bar. onCreate reads the listing and a caller code into
 * fields, then fills the text rows, the image, the HTML description and the contact rows.
 * onCreateOptionsMenu later uses that caller code, and the visibility of the contact rows, to
 * decide which menu items appear. Menu actions share, e-mail, call, add or remove a favourite,
 * edit or delete, and their outcomes go through showMessage. showMessage builds one dialog per
 * message code, and the shared isShowing flag keeps a second dialog from opening over the first.
 * Confirmed deletions and edits hand a result code back to the caller and close the screen.
 */
package com.dalvimex.tunisieemploi.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.constants.Constants;
import com.dalvimex.tunisieemploi.dialog.AlertMessage;
import com.dalvimex.tunisieemploi.object.Annonce;
import com.dalvimex.tunisieemploi.object.UserManager;
import com.dalvimex.tunisieemploi.utils.BitmapManagerDetail;
import com.dalvimex.tunisieemploi.utils.Functions;
import com.dalvimex.tunisieemploi.utils.ProgressTraitment;
import com.dalvimex.tunisieemploi.utils.share.Share;
import com.mopub.mobileads.MoPubView;

/**
 * JavaScript is in fact switched off for the description WebView in setViews; the annotation only
 * silences the lint check.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DetailFragmentActivity extends SherlockFragmentActivity {
	/**
	 * Renders the listing's description as HTML. Back key presses move through its history before
	 * they leave the screen.
	 */
	private WebView wvDescription;
	/**
	 * Sized in initViews as a square of half the screen width; its bitmap comes from
	 * BitmapManagerDetail.
	 */
	private ImageView ivAnnonceDetail;
	/**
	 * Wraps the image and is hidden entirely when the listing has no photo.
	 */
	private LinearLayout llImgDetail;
	
	private TextView tvTitreDetail;
	private TextView tvMetierDetail;
	private TextView tvExperienceDetail;
	private TextView tvNiveauDetail;
	private TextView tvContratDetail;
	private TextView tvTypeEmploiDetail;
	private TextView tvRegionDetail;
	/**
	 * Outer contact block. It starts GONE in initViews and is shown by setViews only when at least
	 * one contact field is non-empty.
	 */
	private LinearLayout llContact;
	
	private LinearLayout linEmailContact;
	private TextView tvEmailContact;
	/**
	 * Row that lets the user send an e-mail; hidden when who_called is 2.
	 */
	private LinearLayout linContactSendMail;
	
	private LinearLayout linTelContact;
	private TextView tvTelContact;
	/**
	 * Row that lets the user place a call; hidden when who_called is 2.
	 */
	private LinearLayout linContactAppeler;
	
	private LinearLayout linAdresseContact;
	private TextView tvAdresseContact;

	private LinearLayout linNomContact;
	private TextView tvNomContact;

	private LinearLayout linPrenomContact;
	private TextView tvPrenomContact;

	private LinearLayout linFaxContact;
	private TextView tvFaxContact;

	private LinearLayout linNomComContact;
	private TextView tvNomComContact;

	private LinearLayout linSiteContact;
	private TextView tvWebsiteContact;
	
	/**
	 * Hidden by myWebClient.onPageFinished once the description has rendered.
	 */
	private ProgressBar pbWebView;
	
	/**
	 * Banner ad view. It is found and loaded in loadMoPubAd and must be destroyed in onDestroy.
	 */
	private MoPubView moPubView;
	
	/**
	 * Static, so it outlives this instance. The anonymous ProgressTraitment and AlertMessage
	 * subclasses and myWebClient all read it directly. If a later launch arrives with no extras it
	 * is not reassigned, and it keeps the previous listing.
	 */
	public static Annonce annonce = null;
	
	/**
	 * Shared by every dialog in showMessage: a dialog is shown only while this is false, and each
	 * dialog's callbacks set it back to false. onResume also clears it.
	 */
	private boolean isShowing = false;
	
	/**
	 * Caller code read from the WHO_CALLED extra, 0 when absent. Values 0 to 3 choose the menu
	 * items in onCreateOptionsMenu, and 2 and 3 choose which delete request supprimerAnnonce
	 * sends. Value 2 also hides the e-mail and call rows.
	 */
	private int who_called = 0;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records a screen view on every creation; onResume records it again each time the screen
		// returns to the front.
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.detail));
		setContentView(R.layout.detail);
		
		initActionBar();
		
		// Has to follow setContentView, because loadMoPubAd looks up the ad view in the inflated
		// layout.
		loadMoPubAd();

		//recupere les data du bundle
		if (getIntent().getExtras()!=null) {
			// Reads the listing as a Parcelable under CURRENT_ANNONCE. A missing extra gives null,
			// which the check below turns into the error dialog.
			annonce = (Annonce)getIntent().getParcelableExtra("CURRENT_ANNONCE");
			who_called = getIntent().getIntExtra("WHO_CALLED", 0);
		} else
			showMessage(Constants.MSG.ERROR);

		// Also covers the case where the extras exist but hold no listing. The error dialog's OK
		// button finishes the activity.
		if (annonce==null)
			showMessage(Constants.MSG.ERROR);

		// Sets the bitmap shown in place of the photo while it loads. This must happen before
		// setViews asks for the photo.
		BitmapManagerDetail.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getResources(),R.drawable.img_defaut));

		initViews();
		// Must run after initViews, because it writes into the views found there. Without an ad
		// only message 200 shows.
		if (annonce!=null)
			setViews();
	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		getSupportActionBar().setTitle(getString(R.string.detail));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Binds every view field. setViews and onCreateOptionsMenu both assume these fields are
	 * non-null.
	 */
	private void initViews() {
		tvTitreDetail = (TextView) findViewById(R.id.tvTitreDetail);
		tvMetierDetail = (TextView) findViewById(R.id.tvMetierDetail);
		tvExperienceDetail = (TextView) findViewById(R.id.tvExperienceDetail);
		tvNiveauDetail = (TextView) findViewById(R.id.tvNiveauDetail);
		tvContratDetail = (TextView) findViewById(R.id.tvContratDetail);
		tvTypeEmploiDetail = (TextView) findViewById(R.id.tvTypeEmploiDetail);
		tvRegionDetail = (TextView) findViewById(R.id.tvRegionDetail);
		llImgDetail = (LinearLayout) findViewById(R.id.llImgDetail);
		ivAnnonceDetail= (ImageView) findViewById(R.id.ivAnnonceDetail);
		pbWebView = (ProgressBar) findViewById(R.id.pbWebView);
		wvDescription= (WebView) findViewById(R.id.wvDescription);
		
		llContact = (LinearLayout) findViewById(R.id.llContact);
		
		linEmailContact = (LinearLayout) findViewById(R.id.linEmailContact);
		tvEmailContact = (TextView) findViewById(R.id.tvEmailContact);
		linContactSendMail = (LinearLayout) findViewById(R.id.linContactSendMail);
		linTelContact = (LinearLayout) findViewById(R.id.linTelContact);
		
		tvTelContact = (TextView) findViewById(R.id.tvTelContact);
		linContactAppeler = (LinearLayout) findViewById(R.id.linContactAppeler);
		linAdresseContact = (LinearLayout) findViewById(R.id.linAdresseContact);
		tvAdresseContact= (TextView) findViewById(R.id.tvAdresseContact);
		

		linNomContact = (LinearLayout) findViewById(R.id.linNomContact);
		tvNomContact= (TextView) findViewById(R.id.tvNomContact);


		linPrenomContact = (LinearLayout) findViewById(R.id.linPrenomContact);
		tvPrenomContact= (TextView) findViewById(R.id.tvPrenomContact);

		linFaxContact = (LinearLayout) findViewById(R.id.linFaxContact);
		tvFaxContact= (TextView) findViewById(R.id.tvFaxContact);

		
		linNomComContact = (LinearLayout) findViewById(R.id.linNomComContact);
		tvNomComContact= (TextView) findViewById(R.id.tvNomComContact);

		
		linSiteContact = (LinearLayout) findViewById(R.id.linSiteContact);
		tvWebsiteContact= (TextView) findViewById(R.id.tvWebsiteContact);


		// The contact block stays hidden until setViews decides it has something to show, so it
		// remains hidden when the listing is missing.
		llContact.setVisibility(LinearLayout.GONE);
		// Makes the image a square half the screen wide, with the size truncated to an int. For
		// example, a width of 1080 gives 540 by 540, and 1081 gives 540.5, which becomes 540.
		ivAnnonceDetail.setLayoutParams(new LinearLayout.LayoutParams((int)(0.5*Constants.mScreenWidth),(int)(0.5*Constants.mScreenWidth)));
	}
	
	/**
	 * Copies the listing into the views. Each descriptive field that is empty shows " - " instead.
	 * Each contact row is shown or hidden depending on whether its field is empty.
	 */
	private void setViews() {
		tvTitreDetail.setText(annonce.getTitre());
		tvMetierDetail.setText(Functions.isStringEmpty(annonce.getMetier())?" - ":annonce.getMetier());
		tvExperienceDetail.setText(Functions.isStringEmpty(annonce.getExperience())?" - ":annonce.getExperience());
		tvNiveauDetail.setText(Functions.isStringEmpty(annonce.getNiveau())?" - ":annonce.getNiveau());
		tvContratDetail.setText(Functions.isStringEmpty(annonce.getContrat())?" - ":annonce.getContrat());
		tvTypeEmploiDetail.setText(Functions.isStringEmpty(annonce.getType_emploi())?" - ":annonce.getType_emploi());
		tvRegionDetail.setText(Functions.isStringEmpty(annonce.getRegion())?" - ":annonce.getRegion());
				
		
		// A listing without a photo hides the whole image block, so no request is made.
		if (Functions.isStringEmpty(annonce.getPhoto()))
			llImgDetail.setVisibility(LinearLayout.GONE);
		else {
			llImgDetail.setVisibility(LinearLayout.VISIBLE);
			// The URL is the IMAGE_ANNONCES string resource followed by the photo value. It is
			// requested at the same half-width square size that initViews gave the ImageView.
			BitmapManagerDetail.INSTANCE.loadBitmap(getString(R.string.IMAGE_ANNONCES)+annonce.getPhoto(), ivAnnonceDetail, (int)(0.5*Constants.mScreenWidth),(int)(0.5*Constants.mScreenWidth),false);
		}
		
		// myWebClient reloads the description whenever a link is followed and hides the progress
		// bar once a page finishes.
		wvDescription.setWebViewClient(new myWebClient());
		wvDescription.getSettings().setJavaScriptEnabled(false);
		// The description is loaded as an HTML string with a null base URL, rather than fetched
		// from a URL.
		wvDescription.loadDataWithBaseURL(null,annonce.getDescription(), "text/html", "UTF-8", null);
		
		//contact details
		if (annonce.getEmail().equals(""))
			linEmailContact.setVisibility(LinearLayout.GONE);
		else {
			// The e-mail, phone, address, fax, commercial-name, website and name getters must
			// return non-null strings, because equals("") is called on them directly.
			linEmailContact.setVisibility(LinearLayout.VISIBLE);
			tvEmailContact.setText(annonce.getEmail());
			
			// who_called 2 keeps the e-mail text but hides its send button; the same rule applies
			// to the call button below.
			if(who_called==2)
				linContactSendMail.setVisibility(LinearLayout.GONE);	
			else
				linContactSendMail.setVisibility(LinearLayout.VISIBLE);	
		}
			
		if (annonce.getTel().equals(""))
			linTelContact.setVisibility(LinearLayout.GONE);
		else {
			linTelContact.setVisibility(LinearLayout.VISIBLE);
			tvTelContact.setText(annonce.getTel());
			if(who_called==2)
				linContactAppeler.setVisibility(LinearLayout.GONE);
			else
				linContactAppeler.setVisibility(LinearLayout.VISIBLE);
		}
		
		if (annonce.getAdresse().equals(""))
			linAdresseContact.setVisibility(LinearLayout.GONE);
		else {
			linAdresseContact.setVisibility(LinearLayout.VISIBLE);
			tvAdresseContact.setText(annonce.getAdresse());
		}

		// Only when offre_demande is 1: fax, commercial name and website, with personal names
		// hidden. Any other value shows nom (first_name) and prénom (last_name) and hides those three.
		if (annonce.getOffre_demande()==1) {	
			// Both personal-name rows are hidden in this branch, whatever their values.
			linNomContact.setVisibility(LinearLayout.GONE);
			linPrenomContact.setVisibility(LinearLayout.GONE);
			
			if (annonce.getFax().equals(""))
				linFaxContact.setVisibility(LinearLayout.GONE);
			else {
				linFaxContact.setVisibility(LinearLayout.VISIBLE);
				tvFaxContact.setText(annonce.getFax());
			}
			
			if (annonce.getNom_commercial().equals(""))
				linNomComContact.setVisibility(LinearLayout.GONE);
			else {
				linNomComContact.setVisibility(LinearLayout.VISIBLE);
				tvNomComContact.setText(annonce.getNom_commercial());
			}
			
			if (annonce.getSiteWeb().equals(""))
				linSiteContact.setVisibility(LinearLayout.GONE);
			else {
				linSiteContact.setVisibility(LinearLayout.VISIBLE);
				tvWebsiteContact.setText(annonce.getSiteWeb());
			}
		} else {
			// This branch hides the commercial-name, fax and website rows whatever their values.
			linNomComContact.setVisibility(LinearLayout.GONE);
			linFaxContact.setVisibility(LinearLayout.GONE);
			linSiteContact.setVisibility(LinearLayout.GONE);
			
			if (annonce.getFirst_name().equals(""))
				linNomContact.setVisibility(LinearLayout.GONE);
			else {
				linNomContact.setVisibility(LinearLayout.VISIBLE);
				tvNomContact.setText(annonce.getFirst_name());
			}
				
			
			if (annonce.getLast_name().equals(""))
				linPrenomContact.setVisibility(LinearLayout.GONE);
			else {
				linPrenomContact.setVisibility(LinearLayout.VISIBLE);
				tvPrenomContact.setText(annonce.getLast_name());
			}

		}
		
		// Checks all eight contact fields, including the ones the offre_demande branch hid. For
		// example, a listing with offre_demande 1 where only first_name is set makes the block
		// visible, even though its name rows are hidden.
		if (annonce.getEmail().equals("") && annonce.getTel().equals("") && annonce.getAdresse().equals("") 
				&& annonce.getFirst_name().equals("") && annonce.getLast_name().equals("") && annonce.getNom_commercial().equals("")
				&& annonce.getSiteWeb().equals("") && annonce.getFax().equals(""))
		{
			llContact.setVisibility(LinearLayout.GONE);	
		}else {
			 llContact.setVisibility(LinearLayout.VISIBLE);
		}
			
	}
	

	
	/** send an Email*/

	public void sendEmail(View view) {
		// Click handler for the send-mail row; it delegates to the private sendEmail.
		sendEmail();
	}
	
	/** make a call*/

	public void makeCall(View view) {
		// Click handler for the call row; it delegates to the private makeCall.
		makeCall();
	}
	
	
	
	/** ajout d'une annonce aux favoris */

	private void ajouterAuFavoris() {
		// The request is made in onLoadStarted, and the field result carries its outcome to
		// onLoadFinished, which shows the matching dialog.
		ProgressTraitment prog = new ProgressTraitment(this) {
			private boolean result = false;

			@Override
			public void onLoadStarted() {
				// Uses the signed-in user's id from EmploiFragmentActivity.user. The menu handler
				// calls this method only when is_user_connected is true.
				result = UserManager.addToFavoris(DetailFragmentActivity.this, EmploiFragmentActivity.user.getId(), annonce.getId());
			}

			@Override
			public void onLoadFinished() {
				// Any failure to add shows the ERROR_ADD dialog, whose text says the listing is
				// already a favourite.
				if (result)
					showMessage(Constants.MSG.SUCCESS_ADD);
				else
					showMessage(Constants.MSG.ERROR_ADD);
			}
		};

		// When there is no network, no request is made and only the connection dialog appears.
		if (Functions.isNetWorkAvailable(this))
			prog.DoTraitement(null,null, false);
		else
			showMessage(Constants.MSG.NETWORK_ERROR);
	}
	
	/** supprimer une annonce aux favoris */

	private void supprimerFavoris() {
		// Runs after the user confirms through the VALIDATE_DELETE_FAV dialog. Its success dialog
		// sets a result code and finishes the activity.
		ProgressTraitment prog = new ProgressTraitment(this) {
			private boolean result = false;

			@Override
			public void onLoadStarted() {
				result = UserManager.deleteFavoris(DetailFragmentActivity.this, EmploiFragmentActivity.user.getId(), annonce.getId());
			}

			@Override
			public void onLoadFinished() {
				if (result)
					showMessage(Constants.MSG.SUCCESS_DELETE_FAV);
				else
					showMessage(Constants.MSG.ERROR);
			}
		};

		if (Functions.isNetWorkAvailable(this))
			prog.DoTraitement(null,null, false);
		else
			showMessage(Constants.MSG.NETWORK_ERROR);
	}
	
	/** supprimer une annonce */

	private void supprimerAnnonce() {
		// Deletes either the user's own listing (who_called 2) or an alert (who_called 3).
		ProgressTraitment prog = new ProgressTraitment(this) {
			private boolean result = false;

			@Override
			public void onLoadStarted() {	
				// Any other caller code sends no request, so result stays false and the generic
				// error dialog appears.
				if(who_called==2)
					result = UserManager.deleteAnnonce(DetailFragmentActivity.this, EmploiFragmentActivity.user.getId(), annonce.getId());
				else if(who_called==3)
					result = UserManager.deleteAlert(DetailFragmentActivity.this, EmploiFragmentActivity.user.getId(), annonce.getId());
			}

			@Override
			public void onLoadFinished() {
				// The success dialog for each case sets its own result code (SUPP_MY_PUB or
				// SUPP_FROM_ALERTS) and then finishes.
				if (result){
					if(who_called==2)
						showMessage(Constants.MSG.SUCCESS_DELETE_PUB);
					else if(who_called==3)
						showMessage(Constants.MSG.SUCCESS_DELETE_ALERT);
				}else
					showMessage(Constants.MSG.ERROR);
			}
		};

		if (Functions.isNetWorkAvailable(this))
		    prog.DoTraitement("", "", false);
		else
			showMessage(Constants.MSG.NETWORK_ERROR);
	}
	
	/** sends an e-mail */
	private void sendEmail() {
		// Builds an ACTION_SEND intent addressed to the listing's e-mail and shows a chooser, so
		// the user picks the mail app. The subject comes from a string resource.
		Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
		sendMailIntent.setType("application/octet-stream");
		sendMailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { annonce.getEmail() });
		sendMailIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.tunisie_emplois_v1_0_powered_by_app4mob));
		startActivity(Intent.createChooser(sendMailIntent, "Envoyer un e-mail avec:"));
	}

	/** make a call */
	private void makeCall() {
		// Builds a tel: URI from the raw phone value. ACTION_CALL dials at once and needs the
		// CALL_PHONE permission.
		Uri uri = Uri.parse("tel:" + annonce.getTel());
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(uri);
		// Started for a result, but onActivityResult only acts on the modify request code, so
		// nothing happens when the call returns.
		startActivityForResult(callIntent, Constants.REQUEST_CODE.FROM_DETAIL_TO_MAKECALL);
	}
	
	/** Partage de l'annonce par Mail */
	private void shareWithMail() {
		if (Functions.isNetWorkAvailable(this)) {
			// Passes every text field with the same " - " substitution used in setViews, plus the
			// offre_demande flag and the raw photo value. The final 0 selects mail, and
			// shareWithFacebook passes 1 instead.
			new Share(this, 
					Functions.isStringEmpty(annonce.getTitre())?" - ":annonce.getTitre(),
					Functions.isStringEmpty(annonce.getDescription())?" - ":annonce.getDescription(), 
					annonce.getOffre_demande(),
					Functions.isStringEmpty(annonce.getType_emploi())?" - ":annonce.getType_emploi(),
					Functions.isStringEmpty(annonce.getContrat())?" - ":annonce.getContrat(),
					Functions.isStringEmpty(annonce.getNiveau())?" - ":annonce.getNiveau(),
					Functions.isStringEmpty(annonce.getExperience())?" - ":annonce.getExperience(), 
					Functions.isStringEmpty(annonce.getMetier())?" - ":annonce.getMetier(), 
					Functions.isStringEmpty(annonce.getFirst_name())?" - ":annonce.getFirst_name(), 
					Functions.isStringEmpty(annonce.getLast_name())?" - ":annonce.getLast_name(), 
					Functions.isStringEmpty(annonce.getNom_commercial())?" - ":annonce.getNom_commercial(),
					Functions.isStringEmpty(annonce.getRegion())?" - ":annonce.getRegion(),
					Functions.isStringEmpty(annonce.getSiteWeb())?" - ":annonce.getSiteWeb(),
					Functions.isStringEmpty(annonce.getEmail())?" - ":annonce.getEmail(),
					Functions.isStringEmpty(annonce.getTel())?" - ":annonce.getTel(),
					Functions.isStringEmpty(annonce.getFax())?" - ":annonce.getFax(),
					Functions.isStringEmpty(annonce.getAdresse())?" - ":annonce.getAdresse(), 
					annonce.getPhoto(),
					0);
		} else
			showMessage(Constants.MSG.NETWORK_ERROR);
	}
	
	/** Partage de l'annonce par FaceBook */
	private void shareWithFacebook() {
		if (Functions.isNetWorkAvailable(this)) {
			// Identical to shareWithMail except for the final argument 1.
			new Share(this, 
					Functions.isStringEmpty(annonce.getTitre())?" - ":annonce.getTitre(),
					Functions.isStringEmpty(annonce.getDescription())?" - ":annonce.getDescription(), 
					annonce.getOffre_demande(),
					Functions.isStringEmpty(annonce.getType_emploi())?" - ":annonce.getType_emploi(),
					Functions.isStringEmpty(annonce.getContrat())?" - ":annonce.getContrat(),
					Functions.isStringEmpty(annonce.getNiveau())?" - ":annonce.getNiveau(),
					Functions.isStringEmpty(annonce.getExperience())?" - ":annonce.getExperience(), 
					Functions.isStringEmpty(annonce.getMetier())?" - ":annonce.getMetier(), 
					Functions.isStringEmpty(annonce.getFirst_name())?" - ":annonce.getFirst_name(), 
					Functions.isStringEmpty(annonce.getLast_name())?" - ":annonce.getLast_name(), 
					Functions.isStringEmpty(annonce.getNom_commercial())?" - ":annonce.getNom_commercial(),
					Functions.isStringEmpty(annonce.getRegion())?" - ":annonce.getRegion(),
					Functions.isStringEmpty(annonce.getSiteWeb())?" - ":annonce.getSiteWeb(),
					Functions.isStringEmpty(annonce.getEmail())?" - ":annonce.getEmail(),
					Functions.isStringEmpty(annonce.getTel())?" - ":annonce.getTel(),
					Functions.isStringEmpty(annonce.getFax())?" - ":annonce.getFax(),
					Functions.isStringEmpty(annonce.getAdresse())?" - ":annonce.getAdresse(), 
					annonce.getPhoto(),
					1);
		} else
			showMessage(Constants.MSG.NETWORK_ERROR);
	}
	
	/** Display message from message code */
	private void showMessage(int msg) {
		// Each case creates its dialog even when another one is open; the isShowing check only
		// decides whether show() is called. Codes with no case do nothing.
		switch (msg) {
		case Constants.MSG.ERROR: // msg erreur
			AlertMessage alert = new AlertMessage(this) {
				@Override
				public void onOk() {
					// The generic error dialog finishes the activity on OK, which is how a missing
					// listing in onCreate closes the screen.
					isShowing = false;
					finish();
				}

				@Override
				public void onClose() {
					isShowing = false;
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}
			};
			Dialog dialog = alert.show(
					getResources().getString(R.string.erreur_reessayer),
					getResources().getString(R.string.detail),
					getResources().getString(R.string.btn_ok));

			if (!isShowing) {
				dialog.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.NETWORK_ERROR://msg connection failed
			// Closes without side effects; only the isShowing guard is reset.
			AlertMessage alert1 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;
				}

				@Override
				public void onClose() {

					isShowing = false;
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}
			};
			Dialog dialog1 = alert1.show(
					getResources().getString(R.string.prob_de_connexion),
					getResources().getString(R.string.detail),
					getResources().getString(R.string.btn_ok));

			if (!isShowing) {
				dialog1.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.SUCCESS_ADD://msg succes ajout favoris
			AlertMessage alert2 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;					
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				// onClose does not reset isShowing here. Clearing it relies on OK, cancel, or the
				// next onResume.
				@Override
				public void onClose() {
					//not used
				}
			};
			Dialog dialog2 = alert2.show(getString(R.string.annonce_add_success_favoris),
					getString(R.string.ajout_fav_title),
					getString(R.string.btn_ok));

			if (!isShowing) {
				dialog2.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.ERROR_ADD://msg already exist favoris
			AlertMessage alert3 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;					
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {
					//not used
				}
			};
			Dialog dialog3 = alert3.show(getString(R.string.annonce_already_exist_favoris_),
					getString(R.string.ajout_fav_title),
					getString(R.string.btn_ok));

			if (!isShowing) {
				dialog3.show();
				isShowing = true;
			}						
			break;
		case Constants.MSG.ERROR_DELETE://msg error in deleting favoris
			// No path in this class currently sends ERROR_DELETE; the favourite deletion failure
			// uses ERROR instead.
			AlertMessage alert4 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;
				}

				@Override
				public void onClose() {
					isShowing = false;
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}
			};
			Dialog dialog4 = alert4.show(
					getResources().getString(R.string.erreur_reessayer),
					getResources().getString(R.string.delete_fav_title),
					getResources().getString(R.string.btn_ok));

			if (!isShowing) {
				dialog4.show();
				isShowing = true;
			}			
			break;
		case Constants.MSG.SUCCESS_DELETE_FAV://msg succes delete favoris
			AlertMessage alert5 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;
					// Tells the caller the listing left the favourites before this screen closes.
					setResult(Constants.RESULT_CODE.SUPP_FROM_FAVORIS);
					finish();
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {
				}
			};
			Dialog dialog5 = alert5.show(getString(R.string.annonce_delete_success_favoris),
					getString(R.string.delete_fav_title),
					getString(R.string.btn_ok));

			if (!isShowing) {
				dialog5.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.VALIDATE_DELETE_FAV://msg confirmation delete favoris
			AlertMessage alert6 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;
					// Confirmation only: the network request starts after the user presses the yes
					// button.
					supprimerFavoris();
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {
					// not used
				}
			};
			Dialog dialog6 = alert6.showCancelable(getString(R.string.confirm_delete_favoris),
					getString(R.string.delete_fav_title),
					getString(R.string.btn_oui),
					getString(R.string.btn_non));

			if (!isShowing) {
				dialog6.show();
				isShowing = true;
			}			
			break;
		case Constants.MSG.NOT_CONNECTED:// msg si l'utilisateur n'est pas connecte
			AlertMessage alert7 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;										
					// Returns REDIRECT_CONNECT so the caller can open the sign-in screen.
					setResult(Constants.RESULT_CODE.REDIRECT_CONNECT);
					finish();
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {
					//not used
				}
			};
			// msg connection 
			Dialog dialog7 = alert7.showCancelable(getString(R.string.vous_n_tes_pas_connect_e_voulez_vous_vous_connecter_), 
					getString(R.string.detail),
					getString(R.string.btn_valider),
					getString(R.string.btn_annuler));

			if (!isShowing) {
				dialog7.show();
				isShowing = true;
			}

			break;			
		case Constants.MSG.VALIDATE_DELETE_PUB:// msg confirm supprimer une annonce
			AlertMessage alert9 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;					
					// Shares supprimerAnnonce with the alert confirmation below; who_called picks
					// which request is sent.
					supprimerAnnonce();
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {
					// not used
				}
			};
			Dialog dialog9 = alert9.showCancelable(getString(R.string.confirm_delete_pub),
					getString(R.string.detail), getString(R.string.btn_oui),
					getString(R.string.btn_non));

			if (!isShowing) {
				dialog9.show();
				isShowing = true;
			}
			break;
		case Constants.MSG.SUCCESS_DELETE_PUB:// msg annonce supprime avec succe
			AlertMessage alert10 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;					
					setResult(Constants.RESULT_CODE.SUPP_MY_PUB);
					finish();
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {
					//not used
				}
			};			
			Dialog dialog10 = alert10.show(getString(R.string.annonce_a_t_supprimer_avec_succ_s_), 
					getString(R.string.detail),
					getString(R.string.btn_ok));

			if (!isShowing) {
				dialog10.show();
				isShowing = true;
			}

			break;	
		case Constants.MSG.VALIDATE_DELETE_ALERT://msg confirmation delete alerte
			AlertMessage alert11 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;					
					// Same call as the listing confirmation; who_called 3 makes supprimerAnnonce
					// delete an alert.
					supprimerAnnonce();
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {
					// not used
				}
			};
			Dialog dialog11 = alert11.showCancelable(getString(R.string.confirm_delete_alerte),
					getString(R.string.detail), getString(R.string.btn_oui),
					getString(R.string.btn_non));

			if (!isShowing) {
				dialog11.show();
				isShowing = true;
			}			
			break;
		case Constants.MSG.SUCCESS_DELETE_ALERT: //msg alerte supprime avec succe
			AlertMessage alert12 = new AlertMessage(this) {
				@Override
				public void onOk() {
					isShowing = false;
					setResult(Constants.RESULT_CODE.SUPP_FROM_ALERTS);
					finish();
				}

				@Override
				public void onCancel() {
					isShowing = false;
				}

				@Override
				public void onClose() {
					//not used
				}
			};			
			Dialog dialog12 = alert12.show(getString(R.string.alert_a_t_supprimer_avec_succ_s_),
					getString(R.string.detail), 
					getString(R.string.btn_ok));

			if (!isShowing) {
				dialog12.show();
				isShowing = true;
			}

			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Runs after onCreate, so the contact rows' visibility already reflects the listing. When
		// the listing was null they keep their layout defaults.
		getSupportMenuInflater().inflate(R.menu.detail, menu);
		
		// The send-mail and call items follow their contact rows, so an empty e-mail or phone
		// hides the matching menu entry.
		if (linEmailContact.getVisibility() == LinearLayout.GONE)
			menu.findItem(R.id.menu_sendMail).setVisible(false);
		if (linTelContact.getVisibility() == LinearLayout.GONE)
			menu.findItem(R.id.menu_appeler).setVisible(false);
		
		
		// Unknown caller codes fall into default, which gives the same items as case 0.
		switch (who_called) {
		case 0://show facebook, email and add favorie
			menu.findItem(R.id.menu_deleteFav).setVisible(false);
			menu.findItem(R.id.menu_modify).setVisible(false);
			menu.findItem(R.id.menu_delete).setVisible(false);
			break;
		case 1://show facebook, email and delete from favories
			menu.findItem(R.id.menu_addFav).setVisible(false);
			menu.findItem(R.id.menu_modify).setVisible(false);
			menu.findItem(R.id.menu_delete).setVisible(false);
			break;
		case 2://show facebook, email, modify and delete from my pubs
			menu.findItem(R.id.menu_deleteFav).setVisible(false);
			menu.findItem(R.id.menu_addFav).setVisible(false);
			// Case 2 also hides send-mail and call even when the listing has that contact data.
			menu.findItem(R.id.menu_sendMail).setVisible(false);
			menu.findItem(R.id.menu_appeler).setVisible(false);
			break;
		case 3://show facebook, email, add favories, delete from my alerts
			// Case 3 leaves both add-favourite and delete visible.
			menu.findItem(R.id.menu_deleteFav).setVisible(false);
			menu.findItem(R.id.menu_modify).setVisible(false);
			break;
		default://show facebook, email and add favorie
			menu.findItem(R.id.menu_deleteFav).setVisible(false);
			menu.findItem(R.id.menu_modify).setVisible(false);
			menu.findItem(R.id.menu_delete).setVisible(false);
			break;
		}
		
		return true;
	}
	
	/** Load the requested ad. */
    private void loadMoPubAd() {
        // Needs setContentView to have run first, because the ad view is looked up in the layout.
        moPubView = (MoPubView) findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.adunit_id)); 
        moPubView.loadAd();
    }
    
    @Override
	protected void onDestroy() {
    	// Frees the ad view's resources; without this call the banner would outlive the screen.
    	moPubView.destroy();
    	Functions.freeMemory();
		super.onDestroy();
	}
	
    @Override
	public void onResume() {
		// Clears the dialog guard so dialogs can open again after returning from another screen.
		isShowing = false;
		Functions.freeMemory();
		EmploiFragmentActivity.sendAndSaveViewAnalytics(getString(R.string.detail));
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// For the connection-dependent items, network and sign-in checks happen here or inside the
		// helper they call, before any dialog or request.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_facebook:
			shareWithFacebook();
			break;
		case R.id.menu_email:
			shareWithMail();
			break;	
			
		case R.id.menu_addFav :// ajouter aux favorie			
			// Only the sign-in flag is checked here; ajouterAuFavoris checks the network itself.
			if (EmploiFragmentActivity.is_user_connected)				
				ajouterAuFavoris();
			else
				showMessage(Constants.MSG.NOT_CONNECTED);			
			break;
		case R.id.menu_deleteFav :// supprimer dans les favoris
			// The network is checked before the confirmation is offered, and supprimerFavoris
			// checks it again after confirmation.
			if (Functions.isNetWorkAvailable(this)){
				if (EmploiFragmentActivity.is_user_connected)				
					showMessage(Constants.MSG.VALIDATE_DELETE_FAV);
				else
					showMessage(Constants.MSG.NOT_CONNECTED);
			} else
				showMessage(Constants.MSG.NETWORK_ERROR);			
			break;
			
		case R.id.menu_sendMail :// envoyer un email
			sendEmail();
			break;
		case R.id.menu_appeler :// appeler un numero telephone
			makeCall();
			break;
			
		case R.id.menu_modify :// modifier une annonce
			// No extras are added; the edit screen receives nothing about the listing through this
			// Intent. Its ANNONCE_UPDATED result is handled in onActivityResult.
			Intent intent = new Intent(this, ModifierAnnonceFragmentActivity.class);
			startActivityForResult(intent, Constants.REQUEST_CODE.FROM_DETAIL_TO_MODIFIER);
			break;
		case R.id.menu_delete :// supprimer une annonce			
			if (Functions.isNetWorkAvailable(this)){
				// Caller codes other than 2 and 3 do nothing here even when the network is up.
				if(who_called==3)
					showMessage(Constants.MSG.VALIDATE_DELETE_ALERT);
				else if(who_called==2)
					showMessage(Constants.MSG.VALIDATE_DELETE_PUB);
			} else
				showMessage(Constants.MSG.NETWORK_ERROR);			
			break;		
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/** action detection pour le retour */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvDescription.canGoBack()) {
			// Back steps through the WebView's history first; only when there is none does the key
			// close the screen.
			wvDescription.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {		
		// Only a successful edit is passed back. The caller receives ANNONCE_UPDATED, and this
		// screen closes instead of showing stale data.
		if ((requestCode == Constants.REQUEST_CODE.FROM_DETAIL_TO_MODIFIER) && (resultCode == Constants.RESULT_CODE.ANNONCE_UPDATED)) {
			setResult(Constants.RESULT_CODE.ANNONCE_UPDATED);		
			finish();
		}
	}

	/**
	 * Keeps navigation inside the static listing. Link clicks reload the description instead of
	 * opening the link, and the progress bar is hidden on page finish.
	 */
	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels loading of the clicked URL, and the description HTML is
			// reloaded in its place.
			view.loadDataWithBaseURL(null,annonce.getDescription(), "text/html", "UTF-8", null);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hidden on every page finish, including reloads made by shouldOverrideUrlLoading.
			pbWebView.setVisibility(View.GONE);
		}

	}
}
