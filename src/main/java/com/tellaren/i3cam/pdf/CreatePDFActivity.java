/*
 * Builds a PDF report for a captured photo or video. The screen shows the media (one photo
 * thumbnail or four video frames), a date and a coordinate parsed from the media file name, a
 * static map, and the form rows chosen by logo_index. Saving or sharing renders the image area to
 * a JPEG and writes a PDF under the external storage i3cam/pdf folder, with the form fields as a
 * labelled list above that image; sharing also sends the source media and its sibling files
 * through a chooser. Location edits arrive from the map picker result or from the latitude and
 * longitude text fields, pass through tempEditLatLng into checkLocation, and update the location
 * text, its LatLng tag and the static map. logo_index must be read and the text watchers attached
 * before displayImages runs, since it switches on the one and fires the other.
 */
package com.tellaren.i3cam.pdf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.maps.model.LatLng;
import com.tellaren.i3cam.R;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.Thumbnail;
import com.tellaren.i3cam.common.Common;
import com.tellaren.i3cam.common.ImageOptions;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.common.TokUtil;
import com.tellaren.i3cam.util.DateUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreatePDFActivity extends BaseFragmentActivity {

	/**
	 * Values of pdfType, read from the intent's "type" extra; displayImages handles any value
	 * other than PDF_TYPE_PHOTO as video.
	 */
	public static final int PDF_TYPE_PHOTO = 1;
	public static final int PDF_TYPE_VIDEO = 2;

	private TokLog logger = new TokLog(CreatePDFActivity.class);

    private EditText edit_date;
	private EditText edit_date_kepco;

    private LinearLayout layout_title_kepco;
	private LinearLayout layout_title;
	private LinearLayout layout_date;
	private LinearLayout layout_date_kepco;
	private LinearLayout layout_temperature;
	private LinearLayout layout_pole_number_kepco;
	private LinearLayout layout_computerized_number_kepco;
	private LinearLayout layout_detected_equipment_kepco;
	private LinearLayout layout_detection_details_kepco;
	private LinearLayout layout_location;
	private LinearLayout layout_location_kepco;
	private LinearLayout layout_comment;


	private View layout_video_images;
	private View layout_photo_images;
	private View layout_img_logo;

	/**
	 * Media file the report is about; its path supplies the thumbnails, the date and the
	 * coordinate in displayImages, and the IR/VIS sibling names when sharing.
	 */
	private Uri mUri;
	private int pdfType = PDF_TYPE_PHOTO;
	/**
	 * Video length passed in the "duration" extra; when it is zero, displayImages measures it with
	 * MediaPlayer and keeps it here, so it is saved with the instance state.
	 */
	private int duration = 0;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView static_map_view;
	private ImageView pdf_logo;
	private ImageView pdf_video_logo;

	/**
	 * Selects the form variant: 0 shows the title, date, temperature, location and comment rows; 1
	 * shows the _kepco rows and the watermark; any other value hides every form row and adds an
	 * empty list to the PDF.
	 */
	private int logo_index = 0;

	private EditText edit_loc_lat;
	private EditText edit_loc_lon;
	/**
	 * Last parsed latitude and longitude from the two text fields; each watcher combines its new
	 * value with the other's last value, which starts at 0.0.
	 */
	private double d_loc_lat;
	private double d_loc_lon;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		setActiveAnimation(true);

		super.onCreate(savedInstanceState);

		// Restore state
		if (savedInstanceState != null) {
			// A recreated activity takes its values from the saved bundle, so a measured duration
			// is kept; a fresh one reads the launching intent, defaulting to photo type and zero
			// duration.
			mUri = savedInstanceState.getParcelable("uri");
			pdfType = savedInstanceState.getInt("type");
			duration = savedInstanceState.getInt("duration");
		} else {
			mUri = getIntent().getData();
			duration = getIntent().getIntExtra("duration", 0);
			pdfType = getIntent().getIntExtra("type", PDF_TYPE_PHOTO);
		}

		// 액션바.
		setDefaultActionBar();

		View view = getLayoutInflater().inflate(R.layout.pdf_creator, null);

		layout_video_images = view.findViewById(R.id.layout_video_images);
		layout_photo_images = view.findViewById(R.id.layout_photo_images);
		layout_img_logo = view.findViewById(R.id.layout_img_logo);

		pdf_logo = (ImageView) view.findViewById(R.id.thumbnail_photo_logo);
		pdf_video_logo = (ImageView) view.findViewById(R.id.thumbnail_photo_logo1);

        static_map_view = (ImageView) view.findViewById(R.id.static_map_view);
		// Tapping the map or either location text opens the map picker through selectLocation.
		static_map_view.setOnClickListener(onClickListener);

		edit_date = (EditText) view.findViewById(R.id.edit_date);
		edit_date_kepco = (EditText) view.findViewById(R.id.edit_date_kepco);

		layout_title_kepco = (LinearLayout) view.findViewById(R.id.layout_title_kepco);
		layout_title = (LinearLayout) view.findViewById(R.id.layout_title);
		layout_date = (LinearLayout) view.findViewById(R.id.layout_date);
		layout_date_kepco = (LinearLayout) view.findViewById(R.id.layout_date_kepco);
		layout_temperature = (LinearLayout) view.findViewById(R.id.layout_temprature);
		layout_pole_number_kepco = (LinearLayout) view.findViewById(R.id.layout_wjswnqjsgh);
		layout_computerized_number_kepco = (LinearLayout) view.findViewById(R.id.layout_wjstksghkqjsgh);
		layout_detected_equipment_kepco = (LinearLayout) view.findViewById(R.id.layout_wjrcnrtjfql);
		layout_detection_details_kepco = (LinearLayout) view.findViewById(R.id.layout_wjrcnfsodur);
		layout_location = (LinearLayout) view.findViewById(R.id.layout_location);
		layout_location_kepco = (LinearLayout) view.findViewById(R.id.layout_location_kepco);
		layout_comment = (LinearLayout) view.findViewById(R.id.layout_comment);

		edit_location = (TextView) view.findViewById(R.id.edit_location);
		edit_location_kepco = (TextView) view.findViewById(R.id.edit_location_kepco);
		edit_location.setOnClickListener(onClickListener);
		edit_location_kepco.setOnClickListener(onClickListener);

		edit_loc_lat = (EditText) view.findViewById(R.id.edit_loc_lan);
		edit_loc_lon = (EditText) view.findViewById(R.id.edit_loc_log);

		// The watchers are attached here, before displayImages, so the coordinates it writes into
		// these fields also pass through them and call checkLocation.
		edit_loc_lat.addTextChangedListener(loc_lat_TextWatcher);
		edit_loc_lon.addTextChangedListener(loc_lon_TextWatcher);



		initialize(view);

		setContentView(view);

		// Read before displayImages, which uses it to decide which location view receives the
		// parsed coordinate.
		logo_index = getIntent().getIntExtra("logo", 0);
		// 이미지 표시.
		displayImages();

		// Every optional row is hidden first, so the switch below only has to reveal the rows of
		// the chosen variant.
		layout_title.setVisibility(View.GONE);
		layout_title_kepco.setVisibility(View.GONE);
		layout_date.setVisibility(View.GONE);
		layout_date_kepco.setVisibility(View.GONE);
		layout_temperature.setVisibility(View.GONE);
		layout_pole_number_kepco.setVisibility(View.GONE);
		layout_computerized_number_kepco.setVisibility(View.GONE);
		layout_detected_equipment_kepco.setVisibility(View.GONE);
		layout_detection_details_kepco.setVisibility(View.GONE);
		layout_location.setVisibility(View.GONE);
		layout_location_kepco.setVisibility(View.GONE);
		layout_comment.setVisibility(View.GONE);

		switch ( logo_index ) {
			case 0:
				layout_title.setVisibility(View.VISIBLE);
				layout_date.setVisibility(View.VISIBLE);
				layout_temperature.setVisibility(View.VISIBLE);
				layout_location.setVisibility(View.VISIBLE);
				layout_comment.setVisibility(View.VISIBLE);
				break;
			case 1:
				layout_title_kepco.setVisibility(View.VISIBLE);
				layout_date_kepco.setVisibility(View.VISIBLE);
				layout_pole_number_kepco.setVisibility(View.VISIBLE);
				layout_computerized_number_kepco.setVisibility(View.VISIBLE);
				layout_detected_equipment_kepco.setVisibility(View.VISIBLE);
				layout_detection_details_kepco.setVisibility(View.VISIBLE);
				layout_location_kepco.setVisibility(View.VISIBLE);
				// In this variant the photo and video logo slots get the same watermark image.
				pdf_logo.setImageResource(R.drawable.kepco_watermark);
				pdf_video_logo.setImageResource(R.drawable.kepco_watermark);
				break;
		}
	}

	/**
	 * Only the media, type and duration are saved in the bundle; logo_index is read from the
	 * intent again in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("uri", mUri);
		outState.putInt("type", pdfType);
		outState.putInt("duration", duration);
		super.onSaveInstanceState(outState);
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void setDefaultActionBar() {
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_pdf, null);

		ImageView cancelImageView = (ImageView) actionBarLayout.findViewById(R.id.btn_cancel);
		ImageView saveImageView = (ImageView) actionBarLayout.findViewById(R.id.btn_save);
		ImageView shareImageView = (ImageView) actionBarLayout.findViewById(R.id.btn_share);

		saveImageView.setOnClickListener(onClickListener);
		cancelImageView.setOnClickListener(onClickListener);
		shareImageView.setOnClickListener(onClickListener);
		setCustomActionBar(actionBarLayout);
	}

	/**
	 * Shared by the action bar buttons and the location views; save and share both build the PDF
	 * and differ only in what happens after it is written.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_cancel: {
					finish();
					break;
				}
				case R.id.btn_save: {
					createPDF(false);
					break;
				}
				case R.id.btn_share: {
					createPDF(true);
					break;
				}
				case R.id.edit_location: {
					selectLocation();
					break;
				}
				case R.id.edit_location_kepco: {
					selectLocation();
					break;
				}
                case R.id.static_map_view: {
					selectLocation();
					break;
                }
			}
		}
	};

	/**
	 * PDF 생성
	 */
	private boolean createPDF( boolean isShareMode ) {
		// Returns false when a document, file-not-found or I/O exception is thrown, and true
		// otherwise, including when the view could not be rendered and nothing was written.
		final String pdfFilePath;
		final String imgFilePath;

		Document document = new Document();
		// The PDF folder and a temp folder for the rendered JPEG both sit under the root of
		// external storage.
		final String strPDFPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/i3cam/pdf/";
		final String strImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/i3cam/temp/";

		try {
			TokUtil.makeDir( strPDFPath, false );
			TokUtil.makeDir( strImgPath, true );

			View temp = findViewById( R.id.relative_layout_photo_images );

			if( pdfType == PDF_TYPE_PHOTO ) {
				temp = findViewById( R.id.layout_images );
			} else {
				temp = findViewById( R.id.layout_images );
			}
			// The image area is white only while it is rendered to a bitmap and is then set back
			// to transparent, so the JPEG gets a solid background without changing the screen.
			temp.setBackgroundColor(Color.WHITE);

			// View화면을 비트맵화.
			Bitmap image2Pdf = TokUtil.createBitmapFromView( getContext(), temp );

			// 비트맵 파일 경로.
			imgFilePath = strImgPath + System.currentTimeMillis() + ".jpg";
			temp.setBackgroundColor(Color.TRANSPARENT);

			if (image2Pdf != null) {
				final Calendar calendar = Calendar.getInstance(Locale.getDefault());
				final long timeMills = calendar.getTimeInMillis();

				// Named from the current time through DateUtil, inside the i3cam/pdf folder.
				final String strName = DateUtil.getUnderscoreDateTime(new Date(timeMills)) + ".pdf";

				pdfFilePath = strPDFPath + strName;

				// The writer binds the document to the output file; content can be added only
				// between open and close.
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
				document.open();

				// The font is loaded from the assets path with Identity-H encoding and embedded,
				// so the Korean labels of variant 1 and any Unicode field text can be drawn; size
				// 18 applies to every list item.
				BaseFont baseFont = BaseFont.createFont("assets/fonts/hygothic-medium.ttf", BaseFont.IDENTITY_H, true);
				com.lowagie.text.Font font = new com.lowagie.text.Font(baseFont, 18);

				// Fields are looked up again by ID; the switch below reads only those of the
				// active variant, so text in hidden rows is left out of the PDF.
				EditText edit_title = (EditText) findViewById(R.id.edit_title);
				EditText edit_title_kepco = (EditText) findViewById(R.id.edit_title_kepco);
				EditText edit_date = (EditText) findViewById(R.id.edit_date);
				EditText edit_date_kepco = (EditText) findViewById(R.id.edit_date_kepco);
				EditText edit_pole_number = (EditText) findViewById(R.id.edit_wjswnqjsgh);
				EditText edit_computerized_number = (EditText) findViewById(R.id.edit_wjstksghkqjsgh);
				EditText edit_detected_equipment = (EditText) findViewById(R.id.edit_wjrcnrtjfql);
				EditText edit_detection_details = (EditText) findViewById(R.id.edit_wjrcnrsodur);
				EditText edit_comment = (EditText) findViewById(R.id.edit_comment);
				EditText edit_temperature = (EditText) findViewById(R.id.edit_temprature);
				TextView edit_location = (TextView) findViewById(R.id.edit_location);
				TextView edit_location_kepco = (TextView) findViewById(R.id.edit_location_kepco);


				// A non-numbered list (false) collects one labelled item per field of the chosen
				// variant.
				List list = new List(false);
				switch ( logo_index ) {
					case 0:
						String title = edit_title.getText().toString();
						String date = edit_date.getText().toString();
						String comment = edit_comment.getText().toString();
						String temperature = edit_temperature.getText().toString();
						String location = edit_location.getText().toString();

						// Each value gets a fixed English label; an empty field still produces its
						// label, such as "Comment : ".
						title = "Title : " + title;
						date = "Date : " + date;
						temperature = "Temperature : " + temperature;
						location = "Location : " + location;
						comment = "Comment : " + comment;

						byte[] title_bytes = title.getBytes();
						title = new String(title_bytes, Charset.forName("UTF-8"));

						ListItem item1 = new ListItem(title, font);
						ListItem item2 = new ListItem(date, font);
						ListItem item_temp = new ListItem(temperature, font);
						ListItem item3 = new ListItem(location, font);
						ListItem item4 = new ListItem(comment, font);

						list.add(item1);
						list.add(item2);
						list.add(item_temp);
						list.add(item3);
						list.add(item4);
						break;
					case 1:

						String title_kepco = edit_title_kepco.getText().toString();
						String date_kepco = edit_date_kepco.getText().toString();
						String location_kepco = edit_location_kepco.getText().toString();
						String pole_number = edit_pole_number.getText().toString();
						String computerized_number = edit_computerized_number.getText().toString();
						String detected_equipment = edit_detected_equipment.getText().toString();
						String detection_details = edit_detection_details.getText().toString();

						// Variant 1 uses Korean labels and places the location last in the list.
						title_kepco = "제목 : " + title_kepco;
						date_kepco = "날짜 : " + date_kepco;
						location_kepco = "위치 : " + location_kepco;
						pole_number = "전주번호 : " + pole_number;
						computerized_number = "전산화번호 : " + computerized_number;
						detected_equipment = "적출설비 : " + detected_equipment;
						detection_details = "적출내역 : " + detection_details;

						byte[] title_kepco_bytes = title_kepco.getBytes();
						title_kepco = new String(title_kepco_bytes, Charset.forName("UTF-8"));

						ListItem item_kepco1 = new ListItem(title_kepco, font);
						ListItem item_kepco2 = new ListItem(date_kepco, font);
						ListItem item_kepco_pole_number = new ListItem(pole_number, font);
						ListItem item_kepco_computerized_number = new ListItem(computerized_number, font);
						ListItem item_kepco_detected_equipment = new ListItem(detected_equipment, font);
						ListItem item_kepco_detection_details = new ListItem(detection_details, font);
						ListItem item_kepco3 = new ListItem(location_kepco, font);

						list.add(item_kepco1);
						list.add(item_kepco2);
						list.add(item_kepco_pole_number);
						list.add(item_kepco_computerized_number);
						list.add(item_kepco_detected_equipment);
						list.add(item_kepco_detection_details);
						list.add(item_kepco3);
						break;
				}

				document.add(list);
				// An empty chunk in a phrase with a leading of 50 adds vertical space between the
				// list and the image.
				Chunk chunk = new Chunk("");
				Phrase phrase = new Phrase(50);
				phrase.add(chunk);
				document.add(phrase);

				// A one-column table holds the rendered JPEG; PdfPCell(img, true) scales the image
				// to the cell width, and the cell has no border and a white background.
				PdfPTable table = new PdfPTable(1);

				// The bitmap is written as a JPEG in the temp folder and read back by path,
				// because the iText Image is built from that file.
				File imgFile = TokUtil.bitmap2Jpeg(image2Pdf, imgFilePath);
				Image img = Image.getInstance(imgFile.getPath());
				img.setBackgroundColor(java.awt.Color.WHITE);
				PdfPCell cell = new PdfPCell(img, true);
				cell.setBackgroundColor(java.awt.Color.WHITE);
				cell.setBorder(Rectangle.NO_BORDER);
				table.addCell(cell);

				document.add(table);
				// Closing finishes writing the file, so it has to happen before the file is shared
				// or its path is shown.
				document.close();

				if (isShareMode) {

					// Sharing asks for confirmation first; confirm builds the file list and shares
					// it, cancel only dismisses the dialog.
					Common.showMessageDialog(getContext(), getString(R.string.send_pdf_title), getString(R.string.send_pdf_message), getString(R.string.confirm), getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Slots: 0 the PDF, 1 the source media, 2 the other IR/VIS
									// image, 3 the TEMP.csv; slots 2 and 3 stay null when the
									// media path contains neither IR.jpg nor VIS.jpg, and doShare
									// skips null entries.
									String[] mArray = new String[4];

									mArray[0] = pdfFilePath;
									mArray[1] = mUri.getPath();

									// Example: a path ending in name_IR.jpg gives name_VIS.jpg for
									// slot 2 and name_TEMP.csv for slot 3; the VIS branch mirrors
									// this the other way round.
									if(mArray[1].contains("IR.jpg") == true)
									{
										mArray[2] = mArray[1].replace("IR", "VIS");
										mArray[3] = mArray[1].replace("IR.jpg", "TEMP.csv");
									}
									else if(mArray[1].contains("VIS.jpg") == true)
									{
										mArray[2] = mArray[1].replace("VIS", "IR");
										mArray[3] = mArray[1].replace("VIS.jpg", "TEMP.csv");
									}

									for(String str : mArray)
										logger.e(str);

									doShare(mArray);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}
					);
				} else {
					// Save mode only reports the written path in a dialog.
					Common.showMessageDialog(getContext(), "", String.format("%s\n%s", "", pdfFilePath));
				}

			}
		} catch (DocumentException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 이미지 표시
	 */
	private void displayImages() {
		// Shows the media, then derives the date and the coordinate from the file name; if a
		// coordinate part cannot be parsed, the method returns early after the date is already
		// set.
		String fileName = null;
		if (mUri != null) {
			// 이미지 표시
			if (pdfType == PDF_TYPE_PHOTO) {

				String strUri = "file://" + mUri.getPath();

				layout_video_images.setVisibility(View.GONE);
				layout_photo_images.setVisibility(View.VISIBLE);

				ImageView imgThumb = (ImageView) findViewById(R.id.thumbnail_photo);
				imageLoader.displayImage(strUri, imgThumb, ImageOptions.getThumbnailOptions(getActivity()), null);
			} else {

				layout_video_images.setVisibility(View.VISIBLE);
				layout_photo_images.setVisibility(View.GONE);

				// A zero duration is measured from the file; if MediaPlayer cannot open it,
				// duration stays 0 and every frame below is requested at time 0.
				if( duration == 0 ) {

					// 비디오 길이 구하기.
					MediaPlayer mp = MediaPlayer.create(this, Uri.parse(mUri.getPath()));
					if (mp != null) {
						duration = mp.getDuration();
						mp.release();
					}
				}

				// 비디오 이미지 캡쳐
				for (int i = 1; i < 5; i++) {
					// Frames are taken at duration/1 through duration/4, then multiplied by 1000.
					// For example, duration 8000 gives capture times 8000000, 4000000, 2666000 and
					// 2000000, shown in thumbnail_01 to thumbnail_04; a frame that cannot be made
					// leaves its view as it was.
					int sec = Math.abs(duration / i);
					int capTime = sec * 1000;

					Bitmap thumbnail = Thumbnail.createVideoThumbnail(mUri.getPath(), 640, capTime);
					if ( thumbnail != null ) {
						switch (i) {
							case 1:
								ImageView imgThumb01 = (ImageView) findViewById(R.id.thumbnail_01);
								imgThumb01.setImageBitmap(thumbnail);
								break;
							case 2:
								ImageView imgThumb02 = (ImageView) findViewById(R.id.thumbnail_02);
								imgThumb02.setImageBitmap(thumbnail);
								break;
							case 3:
								ImageView imgThumb03 = (ImageView) findViewById(R.id.thumbnail_03);
								imgThumb03.setImageBitmap(thumbnail);
								break;
							case 4:
								ImageView imgThumb04 = (ImageView) findViewById(R.id.thumbnail_04);
								imgThumb04.setImageBitmap(thumbnail);
								break;
						}
					}
				}
			}

			// The name is expected to split on '_' so that part 1 starts with yyyyMMdd and part 2
			// starts with HHmmss; seconds are parsed but left out of the displayed date.
			fileName = getFileName(mUri.getPath());
			String[] split = fileName.split("_");

			int n_year	= Integer.parseInt(split[1].substring(0, 4));
			int n_mon 	= Integer.parseInt(split[1].substring(4, 6));
			int n_day	= Integer.parseInt(split[1].substring(6, 8));
			int n_hour 	= Integer.parseInt(split[2].substring(0, 2));
			int n_min 	= Integer.parseInt(split[2].substring(2, 4));
			int n_sec	= Integer.parseInt(split[2].substring(4, 6));

			// Splitting the same name on '-' must give exactly three parts for a coordinate to be
			// read: part 1 is the latitude, and part 2 up to its first '_' is the longitude. For
			// example, name_yyyyMMdd_HHmmss-10.5-20.25_x gives 10.5 and 20.25; any other '-' count
			// skips this block.
			String[] split2 = fileName.split("-");

			// The date text goes into both date fields, so either variant shows it.
			String date = String.format("%04d년 %02d월 %02d일 %02d시 %02d분", n_year, n_mon, n_day, n_hour, n_min);
			edit_date.setText(date);
			edit_date_kepco.setText(date);

			if (split2.length == 3) {
				String[] location = split2[2].split("_");
				// Coordinates are parsed with the device locale's number format, so the decimal
				// separator in the file name has to match that locale; a part it cannot read leaves
				// the location empty.
				NumberFormat format = NumberFormat.getInstance(getResources().getConfiguration().locale);
				Number number = null;
				try {
					number = format.parse(split2[1]);
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}
				Number number2 = null;
				try {
					number2 = format.parse(location[0]);
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}
				double latitude = number.doubleValue();
				double longitude = number2.doubleValue();
				// Stored as tempEditLatLng, so later edits of one coordinate field combine with
				// the other.
				tempEditLatLng = new LatLng(latitude, longitude);

				// checkLocation formats the values to six decimals and loads the static map; the
				// location text it writes is replaced below by the raw file-name strings.
				checkLocation(tempEditLatLng, zoomLevel);

				// Setting these fields fires the text watchers, which parse each value with
				// Double.valueOf and call checkLocation again.
				edit_loc_lat.setText(split2[1]);
				edit_loc_lon.setText(location[0]);

				// The _kepco location text is always filled; the switch then sets the text and
				// LatLng tag of the active variant's view, and selectLocation hands that tag to
				// the map picker.
				edit_location_kepco.setText(split2[1] + ", " + location[0]);
				switch ( logo_index ) {
					case 0:
						edit_location.setText(split2[1] + ", " + location[0]);
						edit_location.setTag(tempEditLatLng);
						break;
					case 1:
						edit_location_kepco.setText(split2[1] + ", " + location[0]);
						edit_location_kepco.setTag(tempEditLatLng);
						break;
				}
			}
		}
	}

	private void doShare(String[] filePath) {

		final Calendar calendar = Calendar.getInstance(Locale.getDefault());
		final long timeMills = calendar.getTimeInMillis();
		String new_date = DateUtil.getSlashDateTime(new Date(timeMills));
		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

		shareIntent.setType("*/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "_" + new_date );

		ArrayList<Uri> uriList = new ArrayList<Uri>();
		for (String s : filePath) {
			if( s != null ) {
				// FileProvider grants URIs only for files under paths configured for this
				// authority, so the PDF and media folders must be covered by that configuration or
				// getUriForFile throws.
				uriList.add(FileProvider.getUriForFile(this, "com.tellaren.i3cam.fileprovider", new File(s)));
			}
		}

		shareIntent.putExtra(Intent.EXTRA_STREAM, uriList);
		startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name) + " - Share PDF" ));
	}

	/**
	 * Requests a 400x200 static map centred on the coordinate, with one red marker labelled 1 at
	 * the same point, and shows it in static_map_view when a bitmap arrives; failures and
	 * cancellations are only logged and leave the view unchanged.
	 */
	private void loadStaticMapImage( LatLng currentLookAt, int zoomLevel ) {

		String url = "http://maps.google.com/maps/api/staticmap?center=" + currentLookAt.latitude + "," + currentLookAt.longitude + "&zoom=" + zoomLevel +
				"&size=400x200&sensor=false&markers=size:mid%7Ccolor:0xff0000%7Clabel:1%7C" + currentLookAt.latitude + "," + currentLookAt.longitude;
		imageLoader.loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				logger.e("onLoadingStarted");
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				logger.e("onLoadingFailed");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					static_map_view.setVisibility(View.VISIBLE);
					static_map_view.setImageBitmap(loadedImage);
					logger.e("onLoadingComplete : loadedImage != null");
				} else {
					logger.e("onLoadingComplete : loadedImage == null");
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				logger.e("onLoadingCancelled");
			}
		});
	}

	/////////////////////////////////////////////////////////
	//                    위치찾기                   /////////
	/////////////////////////////////////////////////////////

	private TextView edit_location = null;
	/**
	 * Location views for variant 0 and variant 1; the one matching logo_index holds the current
	 * LatLng in its tag.
	 */
	private TextView edit_location_kepco = null;
	/**
	 * Coordinate most recently parsed from the file name or the text fields; while it is null,
	 * checkLocation falls back to the device's last known location.
	 */
	private LatLng tempEditLatLng;
	/**
	 * Pairs the map picker request with its result in onActivityResult.
	 */
	private final int REQUEST_LOCATION_CODE = 1000;
	/**
	 * Zoom shared by the static map and the map picker; updated from the picker's result.
	 */
	private int zoomLevel = MapsActivity.DEFAULT_ZOOM_LEVEL;

	/**
	 * With a null coordinate, falls back to the last known location of the best fine-accuracy
	 * provider, enabled or not, when fine or coarse location permission is granted; if there is
	 * still no coordinate, nothing changes.
	 */
	private void checkLocation( LatLng latLng, int zoomLevel ) {
		if (latLng == null) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);

			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			String provider = locationManager.getBestProvider(criteria, false);

			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					latLng = new LatLng(location.getLatitude(), location.getLongitude());
				}
			}
		}

		if (latLng != null) {
			// Six decimals in the default locale's format; for example, 10.5 becomes 10.500000.
			String latitude = String.format("%.6f", latLng.latitude);
			String longitude = String.format("%.6f", latLng.longitude);

			// Only the active variant's view gets the text and the LatLng tag; with any other
			// logo_index, only the map is updated.
			switch ( logo_index ) {
				case 0:
					TextView tvAddress = (TextView) findViewById(R.id.edit_location);
					tvAddress.setText(latitude + ", " + longitude);
					tvAddress.setTag(latLng);
					break;
				case 1:
					TextView tvAddress_kepco = (TextView) findViewById(R.id.edit_location_kepco);
					tvAddress_kepco.setText(latitude + ", " + longitude);
					tvAddress_kepco.setTag(latLng);
					break;
			}

			// 받아온 좌표로 정적 맵 맵표시.
			loadStaticMapImage(latLng, zoomLevel);
		}
	}

	/**
	 * Returns the text between the last '/' and the last '.', so /a/b/name.jpg gives name; returns
	 * null when either character is missing.
	 */
	public String getFileName(String pathandname) {
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}
	}

	/**
	 * Opens the map picker with the active variant's tagged LatLng, or null when the view has
	 * none, plus the current zoom.
	 */
	private void selectLocation() {

		Intent intent = new Intent(getContext(), MapsActivity.class);
		TextView edit_location = logo_index == 1 ? edit_location_kepco : this.edit_location;
		intent.putExtra("EXTRA_LOCATION", (edit_location.getTag() != null && edit_location.getTag() instanceof LatLng) ? (LatLng) edit_location.getTag() : null);
		intent.putExtra("EXTRA_ZOOM_LEVEL", zoomLevel);
		startActivityForResult(intent, REQUEST_LOCATION_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful picker result is applied: the zoom is taken even when no location is
		// returned, and a returned location goes through checkLocation to update the text, tag and
		// map.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_LOCATION_CODE) {
				zoomLevel = data.getIntExtra("EXTRA_ZOOM_LEVEL", MapsActivity.DEFAULT_ZOOM_LEVEL);
				LatLng latLng = data.getParcelableExtra("EXTRA_LOCATION");
				if (latLng != null) {
					checkLocation(latLng, zoomLevel);
                }
            }
        }
    }

	/**
	 * Parses the latitude field as the user types; empty text and a lone '-' are ignored, and
	 * unparsable text keeps the previous value. afterTextChanged still calls checkLocation, so the
	 * map redraws with the last good coordinate, or with the device location while none exists.
	 */
	TextWatcher loc_lat_TextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if( s.length() <= 0 ) return;
			if( s.toString().equals("-") ) return;
			if( s.toString() == "." ) return;

			try {
				d_loc_lat = Double.valueOf(s.toString());
				tempEditLatLng = new LatLng(d_loc_lat, d_loc_lon);
			} catch (NumberFormatException e) {}
		}

		@Override
		public void afterTextChanged(Editable edit) {
			checkLocation(tempEditLatLng, zoomLevel);
		}
	};

	/**
	 * Mirrors the latitude watcher for the longitude field, updating d_loc_lon and rebuilding
	 * tempEditLatLng from both values.
	 */
	TextWatcher loc_lon_TextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if( s.length() <= 0 ) return;
			if( s.toString().equals("-") ) return;
			if( s.toString() == "." ) return;

			try {
				d_loc_lon = Double.valueOf(s.toString());
				tempEditLatLng = new LatLng(d_loc_lat, d_loc_lon);
			} catch (NumberFormatException e) {}

		}

		@Override
		public void afterTextChanged(Editable edit) {
			checkLocation(tempEditLatLng, zoomLevel);
		}
	};
}
