/*
 * Opens an ad's detail through the shared helpers, picks the Facebook item, and builds the share
 * activity from the intent the detail started for a result. FacebookFacade.getPosts records each
 * post handed over, and lastPost reads the newest to check message, link, name, description and
 * picture URL. A second pass reuses the same intent to check the offline dialog and the fallback
 * to the default message.
 */
package com.dalvimex.tunisieemploi.activity;

import static com.dalvimex.tunisieemploi.activity.DetailFragmentActivityTest.offline;
import static com.dalvimex.tunisieemploi.activity.DetailFragmentActivityTest.offre;
import static com.dalvimex.tunisieemploi.activity.DetailFragmentActivityTest.openRow;
import static com.dalvimex.tunisieemploi.activity.DetailFragmentActivityTest.photo;
import static com.dalvimex.tunisieemploi.activity.DetailFragmentActivityTest.showsRed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.dalvimex.sharelib.facebook.FacebookFacade;
import com.dalvimex.tunisieemploi.App;
import com.dalvimex.tunisieemploi.R;
import com.dalvimex.tunisieemploi.constants.Constants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Sharing an ad on Facebook from its detail: the picture and the editable message, and what the
 * post hands to the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookFragmentActivityTest {

	private static FacebookFragmentActivity open(IntentForResult started) {
		// Each call builds a fresh share screen from the recorded intent, showing the same ad.
		return Robolectric.buildActivity(FacebookFragmentActivity.class, started.intent).setup().get();
	}

	private static FacebookFacade.Post lastPost() {
		List<FacebookFacade.Post> posts = FacebookFacade.getPosts();
		// Returns null when nothing has been posted yet.
		return posts.isEmpty() ? null : posts.get(posts.size() - 1);
	}

	@Test
	public void theDetailPostsTheAdWithItsPictureAndTheTypedOrDefaultMessage() throws Exception {
		String titre = offre("Graphiste", photo());
		DetailFragmentActivity detail = openRow(App.start(), R.id.plvAccueil, titre);
		shadowOf(detail).clickMenuItem(R.id.menu_facebook);
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Constants.REQUEST_CODE.FROM_DETAIL_TO_FACEBOOK, started.requestCode);

		FacebookFragmentActivity share = open(started);
		final ImageView thumb = (ImageView) share.findViewById(R.id.fb_thumb);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		App.waitFor(() -> showsRed(thumb));
		assertEquals(Constants.FACEBOOK_SHARE_USER_MESSAGE, App.text(share, R.id.editDescFB));
		App.type(share, R.id.editDescFB, "Regardez cette offre");
		App.click(share, R.id.btnValiderShare);
		FacebookFacade.Post post = lastPost();
		assertEquals("Regardez cette offre", post.message);
		assertEquals(Constants.FACEBOOK_SHARE_ACTION_LINK, post.link);
		assertEquals(titre, post.linkName);
		// The published HTML tags are gone from the description; trim drops surrounding
		// whitespace.
		assertEquals("Poste stable", post.linkDescription.trim());
		// The picture URL is the IMAGE_ANNONCES base followed by the photo name of the ad the
		// detail loaded.
		assertEquals(App.string(R.string.IMAGE_ANNONCES) + DetailFragmentActivity.annonce.getPhoto(), post.pictureUrl);
		assertTrue(share.isFinishing());
		// A successful post finishes the share screen with result 10.
		assertEquals(10, shadowOf(share).getResultCode());

		share = open(started);
		App.type(share, R.id.editDescFB, "");
		offline(true);
		App.click(share, R.id.btnValiderShare);
		assertEquals(App.string(R.string.prob_de_connexion), App.message());
		App.ok();
		// Offline, no new post is recorded and the screen stays open.
		assertEquals(post, lastPost());
		assertFalse(share.isFinishing());
		offline(false);
		App.click(share, R.id.btnValiderShare);
		// An empty message field falls back to the default message.
		assertEquals(Constants.FACEBOOK_SHARE_USER_MESSAGE, lastPost().message);
		assertTrue(share.isFinishing());
	}
}
