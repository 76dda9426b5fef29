/*
 * Shows one ringback tone as a full-width row with its name and a code-and-price line, plus two
 * actions that need a logged-in user. A row click opens the tone's detail. The gift icon pushes a
 * PresentRingbackPopup and the copy icon pushes an AddRingbackPopup, each for the tone last bound.
 * With no user logged in, either icon adds a LoginFragment instead. bind stores the item in the
 * ringback field so these handlers act on the current row after recycling, and every handler casts
 * the holder's context to MainActivity.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.content.DialogInterface;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.mimenix.custom.videoview.R;

import org.json.JSONException;

import vn.com.mimenix.music.metfonemusic.account.LoginFragment;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.adapter.PagedListAdapter;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.metfonemusic.ringback.popup.AddRingbackPopup;
import vn.com.mimenix.music.metfonemusic.ringback.popup.PresentRingbackPopup;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.api.ObjectCallback;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.CircularImageView;
import vn.com.mimenix.projectbase.model.BaseModel;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.TagProvider;

public class RingbackCopyViewHolder extends BaseViewHolder<Ringback> {

	protected TextView codeView;
	private ImageView giftView;
	private ImageView copyView;
	/**
	 * Set by each bind. The icon handlers and download read it at click time, so they act on the
	 * tone this row currently shows.
	 */
	private Ringback ringback;

	public RingbackCopyViewHolder(View itemView) {
		super(itemView);
		titleText = (TextView) itemView.findViewById(vn.com.mimenix.music.vtmetfone.R.id.txt_ringback_name);
		thumbnail = (CircularImageView) itemView.findViewById(vn.com.mimenix.music.vtmetfone.R.id.iv_song);
		codeView = (TextView) itemView.findViewById(vn.com.mimenix.music.vtmetfone.R.id.txt_code);
		giftView = (ImageView) itemView.findViewById(vn.com.mimenix.music.vtmetfone.R.id.ringback_gift);
		copyView = (ImageView) itemView.findViewById(vn.com.mimenix.music.vtmetfone.R.id.ringback_copy);
	}

	@Override
	public void bind(final Ringback item) {
		ringback = item;
		titleText.setText(item.title);
		// Builds label + ": " + code + " - " + price; for example, code 123 with price 5000 gives
		// "<code label>: 123 - 5000".
		codeView.setText(getContext().getResources().getString(vn.com.mimenix.music.vtmetfone.R.string.code) + ": " + item.code + " - " + item.downloadPrice);
		ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
		// Only staggered-grid params carry a full-span flag. With them the row stretches across
		// every column; under other layout managers the params are left alone.
		if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
			StaggeredGridLayoutManager.LayoutParams sglayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
			sglayoutParams.setFullSpan(true);
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.showDetail((MainActivity) getContext());
			}
		});

		giftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login check runs at click time, not bind time, so logging in after the row
				// was bound takes effect on the next tap.
				if (MetfoneMusicApplication.isLoggedIn()) {
					download();
				} else {
					MainActivity activity = (MainActivity) getContext();
					activity.addFragment(new LoginFragment(), null);
				}
			}
		});

		copyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MetfoneMusicApplication.isLoggedIn()) {
					MainActivity activity = (MainActivity) getContext();
					activity.pushFragment(new AddRingbackPopup(ringback), null);
				} else {
					MainActivity activity = (MainActivity) getContext();
					activity.addFragment(new LoginFragment(), null);
				}
			}
		});
	}

	private DefaultApiCallback tokenCallback = new DefaultApiCallback() {
		@Override
		public void onResult(boolean success, String message, ApiResponse rawResponse) {
			super.onResult(success, message, rawResponse);
			String key = "";
			try {
				key = rawResponse.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (success) {
				sendDeleteRequest(key, ringback, (MainActivity) getContext(), (MainActivity) getContext());
			} else {
				((MainActivity) getContext()).showToast(R.string.have_error_when_connect_server);
			}
		}
	};

	private void sendDeleteRequest(String key, Ringback ringback, final ActivitiBase activity, TagProvider holder) {
		final ApiRequest request = new ApiRequest("ringback/delete", null, activity, holder);
		Param[] params = {Param.of("rbt_code", ringback.code), Param.of("_csrf_token", key)};

		request.setMethod(Request.Method.POST).setParams(RequestManager.toParams(params));

		request.executeWithCallback(new ObjectCallback() {
			@Override
			public void onStart() {
				activity.showProgressDialog(activity.getString(vn.com.mimenix.music.vtmetfone.R.string.msg_delete_ringback_waitting), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						RequestManager.getInstance().cancelByTag(request.resolveUrl());
					}
				});
			}

			@Override
			public void onResult(boolean success, BaseModel model, ApiResponse rawResponse) {
				super.onResult(success, model, rawResponse);
				activity.hideProgressDialog();
				String errorMsg = "";
				try {
					errorMsg = rawResponse.getString("errorMsg");
					activity.showToast(errorMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (success) {
					activity.showToast(errorMsg);
					final PagedListAdapter adapter = (PagedListAdapter) getAdapter();
					adapter.getItems().remove(getAdapterPosition());
					adapter.notifyDataSetChanged();
				} else {
					activity.showToast(errorMsg);
				}
			}

			@Override
			public void onError(String error) {
				activity.hideProgressDialog();
				activity.showToast(error);
			}
		});
	}

	/**
	 * Opens the gift popup for the bound tone. It is called only from the logged-in branch of the
	 * gift click.
	 */
	private void download() {
		MainActivity activity = (MainActivity) getContext();
		activity.pushFragment(new PresentRingbackPopup(ringback), null);
	}

}
