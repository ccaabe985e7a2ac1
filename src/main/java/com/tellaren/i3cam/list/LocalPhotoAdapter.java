/*
 * Keeps the grid's PhotoVo items in insertion order and draws each as a thumbnail cell sized from
 * the screen. Selection is stored as a flag on each PhotoVo. Edit-mode taps and checkbox changes
 * set it, and getSelectItems and removeSelectedItems read it, which is how the activity finds the
 * items to delete. The activity replaces entries through setSelectItems and must call
 * notifyDataSetChanged after changing edit mode.
 */
package com.tellaren.i3cam.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.common.AndroidUtil;
import com.tellaren.i3cam.common.ImageOptions;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.player.JJangPlayer;
import com.tellaren.i3cam.vo.PhotoVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for PhotoVo items. In edit mode a tap toggles selection. Otherwise a tap opens the
 * player for videos or the viewer for images.
 */
public class LocalPhotoAdapter extends BaseAdapter {
	private final TokLog logger = new TokLog(LocalPhotoAdapter.class);
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private LayoutInflater mLayoutInflater;
	private Context context;

	/**
	 * One holder field shared by every getView call; each call reassigns it before use.
	 */
	private WriteTokViewHolder holder = null;
	private List<PhotoVo> list = new ArrayList<>();
	private int imageWidth;
	/**
	 * Cell height is 0.7 of the width, e.g. a width of 300 gives a height of 210.
	 */
	private float imageSizeRate = 0.7f;
	private int imageHeight;
	private boolean isEditMode;
	public int logo_index=0;

	public LocalPhotoAdapter(Context context) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);

		final int viewCount = 3;
		// The cast throws ClassCastException if the adapter is built with a non-Activity context.
		imageWidth = AndroidUtil.getSquareSize((Activity) context, viewCount);
		imageHeight = (int) (imageWidth * imageSizeRate);
	}

	public void clear() {
		list.clear();
	}

	public void addItem(PhotoVo photoVo) {
		list.add(photoVo);
	}

	public void addItems(List<PhotoVo> items) {
		// Inserting at list.size() appends, so new items follow existing ones in order.
		list.addAll(list.size(), items);
	}

	public List<PhotoVo> getItems() {
		return list;
	}

	public int getCount() {
		return ( list != null ? list.size():0);
	}

	public void remove(long id){
		// Walking backward keeps indices of unvisited items valid after a removal, and every entry
		// with a matching id is removed.
		for (int i=list.size() - 1; i>=0; i--) {
			if (list.get(i).getId() == id) {
				list.remove(i);
			}
		}
	}

	public void removeSelectedItems() {
		if (list != null) {
			for (int i=list.size() - 1; i>=0; i--) {
				if (list.get(i).isSelected()) {
					list.remove(i);
				}
			}
		}
	}

	public PhotoVo getItem(int position) {
		return (list != null ? list.get(position):null);
	}

	public void setSelectItems(List<PhotoVo> photos) {
		if (photos != null && list != null) {
			for (int i=0; i<list.size(); i++) {
				for (PhotoVo photoVo : photos) {
					// Matching is by BaseImage id; the first matching PhotoVo in photos replaces
					// the list entry and the inner loop stops.
					if (photoVo.getBaseImage().getId() == list.get(i).getBaseImage().getId()) {
						list.set(i, photoVo);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns a new list, empty when nothing is selected; later removals from the adapter do not
	 * change it.
	 */
	public List<PhotoVo> getSelectItems() {
		List<PhotoVo> items = null;

		if (list != null) {
			items = new ArrayList<>();

			for (PhotoVo photoVo : list) {
				if (photoVo.isSelected()) {
					items.add(photoVo);
				}
			}
		}

		return items;
	}

	public long getItemId(int position) {
		// An out-of-range position yields 0 instead of throwing.
		if (list != null && list.size() > position) {
			return list.get(position).getId();
		}
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		final PhotoVo vo = list.get(position);
		View view = convertView;

		// Recycled rows reuse the holder stored in the view's tag; only new rows inflate a layout
		// and size the thumbnail.
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.list_item_photo_01, null);

			holder = new WriteTokViewHolder();
			holder.list_wrapper = (LinearLayout)view.findViewById(R.id.list_wrapper);
			holder.thumbnail = (ImageView) view.findViewById(R.id.image_thumbnail);
			holder.ic_video = (ImageView) view.findViewById(R.id.ic_video);
			holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			holder.thumbnail.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			holder.thumbnail.getLayoutParams().width = imageWidth;
			holder.thumbnail.getLayoutParams().height = imageHeight;

			view.setTag(holder);
		} else {
			holder = (WriteTokViewHolder) view.getTag();
		}

		// 썸네일
		holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (vo != null && vo.getBaseImage() != null) {
			imageLoader.displayImage("file://"+vo.getPath(), holder.thumbnail, ImageOptions.getThumbnailOptions(context));
		} else {
			holder.thumbnail.setImageResource(R.drawable.icon_img);
		}

		if (isEditMode) {
			holder.checkbox.setVisibility(View.VISIBLE);
			// The listener is detached before setChecked so that a recycled row's old listener
			// does not copy this item's state onto the PhotoVo it showed before.
			holder.checkbox.setOnCheckedChangeListener(null);
			holder.checkbox.setChecked(vo.isSelected());

			holder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tap flips the flag and redraws, which is how the checkbox picks up the
					// new state.
					vo.setSelected(!vo.isSelected());
					notifyDataSetChanged();
				}
			});
		} else {
			// 체크박스 없고 썸네일만 나옴
			holder.checkbox.setVisibility(View.GONE);

			holder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Videos open in JJangPlayer, images in PhotoViewActivity; both receive the logo
					// index.
					if (vo.isVideo()) {
						Intent intent = new Intent(context, JJangPlayer.class);
						intent.setData(Uri.parse(vo.getPath()));
						intent.putExtra("logo",logo_index);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, PhotoViewActivity.class);
						intent.setData(Uri.parse(vo.getPath()));
						intent.putExtra("logo",logo_index);
						context.startActivity(intent);
					}
				}
			});
		}

		// Attached only after the checked state is set, so drawing the row does not fire it; it
		// stays attached in normal mode while the checkbox is hidden.
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				vo.setSelected(isChecked);
			}
		});

		if (vo.isVideo()) {
			holder.ic_video.setVisibility(View.VISIBLE);
		} else {
			holder.ic_video.setVisibility(View.GONE);
		}

		return view;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * Only stores the flag; rows change only after the caller calls notifyDataSetChanged, as the
	 * activity does.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}
}
