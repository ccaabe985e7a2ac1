/*
 * Shows local media in a pull-to-refresh grid, filtered by type, with multi-select deletion.
 * onCreate builds the grid and adapter, then loadData starts an ImageThumbnailFetcher. The fetcher
 * queries ImageManager off the UI thread using currentMode and, in onPostExecute, appends the
 * resulting PhotoVo list to the adapter. Action-bar clicks change currentMode and call reload,
 * which clears the paging counters and the adapter before fetching again. Edit and cancel swap the
 * action bar and toggle the adapter's edit mode. The paging fields pageNumber, totalCount and
 * lastItem are shared by the scroll listener, loadData, reset and dumpImages.
 */
package com.tellaren.i3cam.list;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tellaren.i3cam.R;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.common.Common;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.core.EmptyView;
import com.tellaren.i3cam.vo.PhotoVo;
import com.mivolia.androidrecording.camera.gallery.BaseImage;
import com.mivolia.androidrecording.camera.gallery.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotoActivity extends BaseFragmentActivity {
	private TokLog logger = new TokLog(LocalPhotoActivity.class);

	private LocalPhotoAdapter mImageAdapter;
	private PullToRefreshGridView mGridView;
	private EmptyView mEmptyView;
	private MediaScannerConnection mMediaScannerConnection;
	private ImageThumbnailFetcher imageThumbnailFetcher;

	/**
	 * loadData increments this before every fetch and reset sets it to 0, so the first fetch after
	 * a reset runs as page 1; dumpImages turns it into an offset of (pageNumber-1)*pageSize.
	 */
	public int pageNumber;
	public int pageSize = 20;
	/**
	 * Filled by dumpImages only while it is 0 and cleared by reset; the scroll listener treats
	 * adapter count equal to this value as everything loaded.
	 */
	public int totalCount = 0;
	/**
	 * Remembers the bottom position that last triggered a load, so repeated onScroll calls at the
	 * same position do not start duplicate fetches.
	 */
	public int lastItem = 0;
	/**
	 * Taken from the "logo" intent extra (default 0) and handed to the adapter, which forwards it
	 * to the player or viewer it opens.
	 */
	public int logoNum = 0;
	// 1: all, 2: video, 3: image
	private int currentMode = 1;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		setActiveAnimation(true);
		super.onCreate(savedInstanceState);
		setDefaultActionBar();

		// 컨텐츠뷰
		View contentView = getLayoutInflater().inflate(R.layout.photo_list, null);

		// 리스트 뷰
		mGridView = (PullToRefreshGridView) contentView.findViewById(R.id.grid_view);

		// Only pulling down does anything: it discards the current list and loads from the start;
		// the pull-up handler is empty.
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
		});

		// The adapter casts this context to Activity to size its cells, so it must be given an
		// Activity.
		mImageAdapter = new LocalPhotoAdapter(getActivity());
		mImageAdapter.clear();

		mEmptyView = new EmptyView(getContext(), "데이터가 없습니다.");
		mEmptyView.setVisibility(View.GONE);
		// The empty view starts hidden; onPostExecute shows it when a fetch returns null or an
		// empty list.
		mGridView.setEmptyView(mEmptyView);
		mGridView.setAdapter(mImageAdapter);
		initialize(contentView);

		setContentView(contentView);

		// The fetch is asynchronous, and the adapter reads logo_index only when a thumbnail is
		// tapped, so assigning it after this call still happens before any tap.
		loadData();

		logoNum = getIntent().getIntExtra("logo", 0);
		mImageAdapter.logo_index = logoNum;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling routes the task to onCancelled instead of onPostExecute, so no result is
		// appended to the adapter after the activity is destroyed.
		if (imageThumbnailFetcher != null && imageThumbnailFetcher.getStatus() == AsyncTask.Status.RUNNING) {
			imageThumbnailFetcher.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// lastInScreen is one past the last visible position, e.g. first 8 plus 12 visible
			// gives 20; with 20 items in the adapter the bottom has been reached.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if ((lastInScreen > 0) && (totalItemCount > 0)) {
				boolean loadedAll = (mImageAdapter.getCount() == totalCount);
				// A new page is requested only at the very bottom, and only while fewer than
				// totalCount items are loaded.
				if (lastInScreen == mImageAdapter.getCount() && !loadedAll) {
					if (lastItem != lastInScreen) {
						lastItem = lastInScreen;
						loadData();
					}
				}
			}
		}
	};

	private void loadData() {
		pageNumber++;
		// A fetch still running is cancelled first, so only the newest task appends its result;
		// the cancelled one ends in onCancelled without adding items.
		if (imageThumbnailFetcher != null && imageThumbnailFetcher.getStatus() == AsyncTask.Status.RUNNING) {
			imageThumbnailFetcher.cancel(true);
		}
		imageThumbnailFetcher = new ImageThumbnailFetcher(getActivity());
		imageThumbnailFetcher.execute();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Loads one batch of PhotoVo items on a worker thread, reading currentMode when doInBackground
	 * runs, and updates the grid, progress dialog and refresh state on the UI thread.
	 */
	private class ImageThumbnailFetcher extends AsyncTask<Void, Void, List<PhotoVo>> {
		private Context context;

		public ImageThumbnailFetcher(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// During a pull-down refresh the grid already shows its refresh state, so the dialog
			// appears only for other loads.
			if (!mGridView.isRefreshing()) {
				showProgressDialog(R.string.loading);
			}
		}

		@Override
		protected List<PhotoVo> doInBackground(Void... params) {
			List<PhotoVo> photos = null;
			int position = 0;

			ArrayList<BaseImage> arrayList = ImageManager.loadThumbnailList(getContext(), getContentResolver(), currentMode, false, 1);

			if (arrayList != null) {
				photos = new ArrayList<>();
				for (BaseImage baseImage : arrayList) {
					// Null entries are skipped without using up a position, so positions stay
					// consecutive: [a, null, b] becomes positions 0 and 1.
					if (baseImage != null) {
						photos.add(new PhotoVo(position, baseImage));
						position += 1;
					}
				}
			}

			// Null when ImageManager returned null and an empty list when it had no usable
			// entries; onPostExecute handles both as no data.
			return photos;
		}

		@Override
		protected void onPostExecute(List<PhotoVo> result) {
			super.onPostExecute(result);

			dismissProgressDialog();

			if (mGridView.isRefreshing()) {
				mGridView.onRefreshComplete();
			}

			// Results are appended, not replacing what is shown; reload clears the adapter through
			// reset before fetching again.
			if (result != null && result.size() > 0) {
				mImageAdapter.addItems(result);
				mImageAdapter.notifyDataSetChanged();

				mEmptyView.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Mirrors onPostExecute's cleanup so the dialog and pull indicator do not stay on screen
		 * after a cancel.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			dismissProgressDialog();

			if (mGridView.isRefreshing()) {
				mGridView.onRefreshComplete();
			}
		}
	}

	private String getFileName(String path) {
		// Returns the text after the last '/'; with no slash lastIndexOf gives -1, so the whole
		// string comes back.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * Returns a cursor over one page of external images, newest first, or null on any exception.
	 */
	private Cursor dumpImages(Context context, int pageSize, int pageNumber) {
		try {
			String query_string;

			// The total is queried only while totalCount is 0; if there are no images it stays 0
			// and the count query runs again on each call.
			if (totalCount == 0) {
				Uri thumbUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				String[] thumbColumns = new String[]{android.provider.BaseColumns._ID};

				Cursor thumbCursor = context.getContentResolver().query(
					thumbUri, thumbColumns, null, null, "date_added DESC");

				if (thumbCursor != null) {
					totalCount = thumbCursor.getCount();
					logger.e("Total count of Images: " + totalCount);
				}
			}

			Uri thumbUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String[] thumbColumns = new String[]{
				android.provider.BaseColumns._ID,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED};

			// The paging clause rides on the sort-order argument: pageSize 20 and pageNumber 3
			// give "date_added DESC LIMIT 20 OFFSET 40".
			query_string = "date_added DESC LIMIT "+pageSize+" OFFSET "+((pageNumber-1)*pageSize);

			return context.getContentResolver().query(thumbUri, thumbColumns, null, null, query_string);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/*
	 *@해당이미지의 고유ID를 받아 썸네일 Bitmap을 반환하는 메소드
	 *@ int id 이미지의 고유 ID
	 *@ Context context 실행되는 context
	 *@return
	 */

	private Bitmap getThumbnail(int id,Uri thumbUri,String[] projection,Context context) {
		Cursor thumbCursor = null;
		Bitmap thumb = null;

		// projection[1] is the column matched against id, and projection[0] holds the file path
		// to decode. The result is null when no row matches.
		String where = projection[1] + "=" + id;

		thumbCursor = context.getContentResolver().query(
			thumbUri, projection, where,null, null);

		// When no row matches, moveToFirst is false and null is returned.
		if (thumbCursor.moveToFirst()) {
			thumb = BitmapFactory.decodeFile(thumbCursor.getString(thumbCursor.getColumnIndex(projection[0])));
		}

		return thumb;
	}

	/**
	 * True when at least one activity resolves the bare action under MATCH_DEFAULT_ONLY, false
	 * when none do.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);

		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() > 0) {
			return true;
		}

		return false;
	}

	public void clear() {
	}

	/**
	 * Adapter entries with the same BaseImage id are replaced by the given objects, which brings
	 * in their selection state, and the grid is then redrawn.
	 */
	public void onItemDeleted(List<PhotoVo> photos) {
		mImageAdapter.setSelectItems(photos);
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Clearing totalCount makes dumpImages recount, and clearing lastItem lets the scroll listener
	 * fire again at the bottom.
	 */
	private void reset() {
		pageNumber = 0;
		totalCount = 0;
		lastItem = 0;

		if (mImageAdapter != null) {
			mImageAdapter.clear();
			mImageAdapter.notifyDataSetChanged();
		}
	}

	public void reload() {
		reset();
		loadData();
	}

	private ViewGroup editActionBar;
	private ViewGroup defaultActionBar;

	@Override
	public void setDefaultActionBar() {
		// A new bar is inflated on every call and replaces defaultActionBar, the view
		// onClickListener reads. The button for currentMode gets video_list_title_text and the
		// rest white (1 all, 2 video, 3 image).
		defaultActionBar = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_list, null);

		TextView totalBtn   = (TextView) defaultActionBar.findViewById(R.id.btn_all);
		TextView imageBtn  	= (TextView) defaultActionBar.findViewById(R.id.btn_image);
		TextView videoBtn   = (TextView) defaultActionBar.findViewById(R.id.btn_video);
		ImageView editBtn   = (ImageView) defaultActionBar.findViewById(R.id.btn_edit);

		totalBtn.setOnClickListener(onClickListener);
		imageBtn.setOnClickListener(onClickListener);
		videoBtn.setOnClickListener(onClickListener);
		editBtn.setOnClickListener(onClickListener);

		switch (currentMode) {
			case 2 :
				imageBtn.setTextColor(getResources().getColor(R.color.white));
				videoBtn.setTextColor(getResources().getColor(R.color.video_list_title_text));
				totalBtn.setTextColor(getResources().getColor(R.color.white));

				break;

			case 3 :
				imageBtn.setTextColor(getResources().getColor(R.color.video_list_title_text));
				videoBtn.setTextColor(getResources().getColor(R.color.white));
				totalBtn.setTextColor(getResources().getColor(R.color.white));

				break;
			case 1 :
				imageBtn.setTextColor(getResources().getColor(R.color.white));
				videoBtn.setTextColor(getResources().getColor(R.color.white));
				totalBtn.setTextColor(getResources().getColor(R.color.video_list_title_text));

				break;
		}

		setCustomActionBar(defaultActionBar);
	}

	/**
	 * The edit bar wires cancel and delete to the same onClickListener; defaultActionBar still
	 * holds the earlier bar, so the filter-button lookups in onClick still find their views.
	 */
	private void setEditActionBar() {
		editActionBar = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_list_edit, null);

		ImageView cancelBtn = (ImageView) editActionBar.findViewById(R.id.btn_cancel);
		ImageView deleteBtn = (ImageView) editActionBar.findViewById(R.id.btn_delete);

		deleteBtn.setOnClickListener(onClickListener);
		cancelBtn.setOnClickListener(onClickListener);

		setCustomActionBar(editActionBar);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TextView imageBtn  	= (TextView) defaultActionBar.findViewById(R.id.btn_image);
			TextView videoBtn   = (TextView) defaultActionBar.findViewById(R.id.btn_video);
			TextView totalBtn   = (TextView) defaultActionBar.findViewById(R.id.btn_all);

			switch (view.getId()) {
				case R.id.btn_all:
					imageBtn.setTextColor(getResources().getColor(R.color.white));
					videoBtn.setTextColor(getResources().getColor(R.color.white));
					totalBtn.setTextColor(getResources().getColor(R.color.video_list_title_text));

					// Each filter button sets its mode and reloads from page one; the
					// button-to-mode mapping here must match the colouring switch in
					// setDefaultActionBar.
					currentMode = 1;
					reload();
					break;

				case R.id.btn_image :
					imageBtn.setTextColor(getResources().getColor(R.color.video_list_title_text));
					videoBtn.setTextColor(getResources().getColor(R.color.white));
					totalBtn.setTextColor(getResources().getColor(R.color.white));

					currentMode = 3;
					reload();

					break;

				case R.id.btn_video :
					imageBtn.setTextColor(getResources().getColor(R.color.white));
					videoBtn.setTextColor(getResources().getColor(R.color.video_list_title_text));
					totalBtn.setTextColor(getResources().getColor(R.color.white));

					currentMode = 2;
					reload();

					break;

				case R.id.btn_edit:
					setEditActionBar();
					mImageAdapter.setEditMode(true);
					mImageAdapter.notifyDataSetChanged();
					break;

				case R.id.btn_cancel:
					setDefaultActionBar();
					mImageAdapter.setEditMode(false);
					mImageAdapter.notifyDataSetChanged();
					break;

				case R.id.btn_delete:
					// Each selected item is deleted through the content resolver by its full-size
					// URI and observers are notified. Afterwards the adapter drops every item
					// whose selected flag is set.
					List<PhotoVo> items = mImageAdapter.getSelectItems();

					if (items != null && items.size() > 0) {
						for (PhotoVo photoVo : items) {
							Uri deleteUri = photoVo.getBaseImage().fullSizeImageUri();

							getContentResolver().delete(deleteUri, null, null);
							getActivity().getContentResolver().notifyChange(deleteUri, null);
						}

						mImageAdapter.removeSelectedItems();
						mImageAdapter.notifyDataSetChanged();

						// The count shown is the number of selected items, not the number of rows
						// the resolver reported deleted.
						String msg = String.format("%d개의 아이템이 삭제되었습니다.", items.size());
						Common.toast(getContext(), msg, Toast.LENGTH_SHORT);

					} else {
						Common.toast(getContext(), "아이템이 선택되지 않았습니다.", Toast.LENGTH_SHORT);
					}

					break;
			}
		}
	};
}
