/*
 * Tests the PDF report screen end to end. Input files are written to the camera folder under
 * external storage, with names that carry latitude, longitude and a yyyyMMdd_HHmmss stamp. The
 * activity is opened as the viewer or player opens it, and the tests read the form fields, run the
 * map picker, press Save or Share, then parse the written PDF with PdfReader. cameraFile and solid
 * make the inputs, and open waits for the photo thumbnail. pickOnMap runs MapsActivity and hands
 * its result back, save finds the single PDF, and picture with assertColor check the embedded
 * image.
 */
package com.tellaren.i3cam.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.tellaren.i3cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The PDF report for a photo or a video, the map picker's location, Save and Share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePDFActivityTest {

	/** A file in the camera's folder; a picture of one colour when color is not 0. */
	private static File cameraFile(String name, int color) throws IOException {
		// mkdirs returns false when the folder already exists; that is ignored, since only its
		// existence matters.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/I3Systems");
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// A colour of 0 marks a non-image companion file; its content is its own name, so it has a
		// non-zero length that the share test compares.
		if (color != 0)
			solid(color).compress(Bitmap.CompressFormat.JPEG, 95, out);
		else
			out.write(name.getBytes());
		out.close();
		return file;
	}

	private static Bitmap solid(int color) {
		// Each picture is 160 x 120; the video test expects four of them tiled into a 320 x 240
		// image.
		Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Opens the report as the image viewer (type 1) or the player (type 2, with its duration) does. */
	private static CreatePDFActivity open(File file, int type, int duration, int logo) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePDFActivity.class);
		// The data is the bare file path, so getData().getPath() in the activity gives the path
		// back unchanged.
		intent.setData(Uri.parse(file.getPath()));
		intent.putExtra("type", type);
		intent.putExtra("duration", duration);
		intent.putExtra("logo", logo);
		CreatePDFActivity activity = Robolectric.buildActivity(CreatePDFActivity.class, intent).setup().get();
		ImageView photo = activity.findViewById(R.id.thumbnail_photo);
		// Only photo reports load a thumbnail, so only they wait. The loop gives up silently after
		// 400 tries of 25 ms (10 s) and leaves it to later assertions to catch a missing picture.
		for (int i = 0; i < 400 && type == CreatePDFActivity.PDF_TYPE_PHOTO && photo.getDrawable() == null; i++) {
			Thread.sleep(25);
			// idle runs tasks posted to the main looper, so anything handed back from another
			// thread is applied before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * setText sets the value directly, without key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the location field, moves the map to the place and selects it; returns the map's intent. */
	private static Intent pickOnMap(CreatePDFActivity activity, int field, final LatLng place) {
		activity.findViewById(field).performClick();
		// Tapping the location field starts MapsActivity for a result; the request is taken from
		// the shadow's queue.
		Intent toMap = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MapsActivity.class.getName(), toMap.getComponent().getClassName());
		// MapsActivity is built from the same intent, so it sees the EXTRA_LOCATION the report
		// sent.
		MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, toMap).setup().get();
		((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
			}
		});
		// Idling delivers onMapReady and the camera move before the menu item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(maps).clickMenuItem(R.id.select_position);
		// Results are not routed between activities here, so receiveResult hands the picker's code
		// and intent to the report as onActivityResult would.
		shadowOf(activity).receiveResult(toMap, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
		// The outgoing intent is returned so callers can check the location the map started from.
		return toMap;
	}

	/** Taps Save (or Share) and returns the PDF the report wrote. */
	private static File save(Activity activity, int button) {
		File dir = new File(Environment.getExternalStorageDirectory(), "i3cam/pdf");
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File[] pdfs = dir.listFiles();
		// Exactly one PDF is expected, so each test presses Save or Share once.
		assertEquals(1, pdfs.length);
		// The name must be a four-digit number, then five underscore-separated two-digit numbers,
		// then .pdf.
		assertTrue(pdfs[0].getName(), pdfs[0].getName().matches("\\d{4}(_\\d\\d){5}\\.pdf"));
		return pdfs[0];
	}

	/** The picture on the PDF's page. */
	private static Bitmap picture(PdfReader reader) throws IOException {
		// The page's image lives in the XObject dictionary of page 1's resources.
		PdfDictionary xObjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		for (PdfName name : xObjects.getKeys()) {
			// getPdfObject resolves the indirect reference to the stream itself.
			PRStream stream = (PRStream) PdfReader.getPdfObject(xObjects.get(name));
			// Form XObjects share this dictionary, so only a stream of subtype Image is taken.
			if (PdfName.IMAGE.equals(stream.get(PdfName.SUBTYPE))) {
				// The raw, undecoded bytes are handed to BitmapFactory, which works when the image
				// is stored as JPEG data.
				byte[] jpeg = PdfReader.getStreamBytesRaw(stream);
				return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			}
		}
		// Returns null when page 1 has no image XObject.
		return null;
	}

	private static void assertColor(int expected, int actual) {
		// Each channel may differ by less than 40, allowing for JPEG loss; on failure the message
		// is the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	@Test
	public void photoReportTakesDateAndPlaceFromNameAndSavesFieldsPickedPlaceAndPicture() throws Exception {
		CreatePDFActivity activity = open(cameraFile("IMG-37.500000-127.000000_20240115_093012_IR.jpg", Color.RED),
				CreatePDFActivity.PDF_TYPE_PHOTO, 0, 0);
		// The form shows the name's stamp to the minute, in Korean date format; the seconds are
		// dropped.
		assertEquals("2024년 01월 15일 09시 30분", text(activity, R.id.edit_date));
		assertEquals("37.500000, 127.000000", text(activity, R.id.edit_location));
		// With logo 0 the second form's title block is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_title_kepco).getVisibility());

		Intent toMap = pickOnMap(activity, R.id.edit_location, new LatLng(36.35, 127.38));
		// The map is opened at the place parsed from the file name, not at the place about to be
		// picked.
		LatLng start = toMap.getParcelableExtra("EXTRA_LOCATION");
		assertEquals(37.5, start.latitude, 0);
		assertEquals(127.0, start.longitude, 0);
		// The picked place replaces the parsed one, written with six decimals.
		assertEquals("36.350000, 127.380000", text(activity, R.id.edit_location));

		ArrayList<View> words = new ArrayList<>();
		// Exactly one action bar view must carry the text Save.
		activity.getSupportActionBar().getCustomView().findViewsWithText(words, "Save", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, words.size());
		type(activity, R.id.edit_title, "Pole 12");
		type(activity, R.id.edit_temprature, "85.3");
		type(activity, R.id.edit_comment, "hot joint");
		File pdf = save(activity, R.id.btn_save);
		// The confirmation dialog must name the saved file's path.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(pdf.getPath()));

		PdfReader reader = new PdfReader(pdf.getPath());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		for (String line : new String[] { "Title : Pole 12", "Date : 2024년 01월 15일 09시 30분", "Temperature : 85.3",
				"Location : 36.350000, 127.380000", "Comment : hot joint" })
			assertTrue(text, text.contains(line));
		Bitmap picture = picture(reader);
		// The embedded picture must still be red after the PDF round trip.
		assertColor(Color.RED, picture.getPixel(160, 120));
	}

	@Test
	public void videoReportTakesDateAndPlaceFromNameAndSavesFourFrames() throws Exception {
		// A colour of 0 writes plain bytes; the report takes the frames from the metadata
		// retriever, not from the file.
		File video = cameraFile("VID-35.179600-129.075600_20231203_181500.mp4", 0);
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		// Integer division gives frame times in microseconds: red at 8000000, green at 4000000,
		// blue at 2666000, yellow at 2000000.
		for (int i = 1; i < 5; i++)
			ShadowMediaMetadataRetriever.addFrame(video.getPath(), 8000 / i * 1000, solid(colors[i - 1]));
		// The duration extra of 8000 ms is what the report works from when it asks for frames.
		CreatePDFActivity activity = open(video, CreatePDFActivity.PDF_TYPE_VIDEO, 8000, 0);
		assertEquals("2023년 12월 03일 18시 15분", text(activity, R.id.edit_date));
		assertEquals("35.179600, 129.075600", text(activity, R.id.edit_location));

		PdfReader reader = new PdfReader(save(activity, R.id.btn_save).getPath());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text, text.contains("Date : 2023년 12월 03일 18시 15분"));
		assertTrue(text, text.contains("Location : 35.179600, 129.075600"));
		Bitmap picture = picture(reader);
		// The four points are the centres of the 160 x 120 quarters of a 320 x 240 picture: red
		// top left, green top right, blue bottom left, yellow bottom right.
		assertColor(Color.RED, picture.getPixel(80, 60));
		assertColor(Color.GREEN, picture.getPixel(240, 60));
		assertColor(Color.BLUE, picture.getPixel(80, 180));
		assertColor(Color.YELLOW, picture.getPixel(240, 180));
	}

	@Test
	public void shareSendsPdfPictureCompanionAndCsv() throws Exception {
		File ir = cameraFile("IMG-37.500000-127.000000_20240116_101500_IR.jpg", Color.RED);
		File vis = cameraFile("IMG-37.500000-127.000000_20240116_101500_VIS.jpg", Color.GRAY);
		// All three files share the IR photo's name up to the stamp, differing only in suffix.
		File csv = cameraFile("IMG-37.500000-127.000000_20240116_101500_TEMP.csv", 0);
		CreatePDFActivity activity = open(ir, CreatePDFActivity.PDF_TYPE_PHOTO, 0, 0);

		// Share also writes a PDF first, found the same way as for Save.
		File pdf = save(activity, R.id.btn_share);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.send_pdf_message), shadowOf(dialog).getMessage().toString());
		// Pressing the dialog's positive button starts the send.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The expected order is the PDF, then the IR photo, the VIS picture and the CSV.
		File[] expected = { pdf, ir, vis, csv };
		assertEquals(expected.length, uris.size());
		for (int i = 0; i < expected.length; i++) {
			// Each URI is queried through the content resolver; matching name and byte size shows
			// it resolves to that file.
			Cursor file = activity.getContentResolver().query(uris.get(i), null, null, null, null);
			assertTrue(file.moveToFirst());
			assertEquals(expected[i].getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(expected[i].length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
			file.close();
		}
	}

	@Test
	public void kepcoFormShowsItsLogoKeepsThePickedPlaceAndSavesKoreanFields() throws Exception {
		CreatePDFActivity activity = open(cameraFile("IMG-37.500000-127.000000_20240117_140000_IR.jpg", Color.RED),
				CreatePDFActivity.PDF_TYPE_PHOTO, 0, 1);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_title).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_wjswnqjsgh).getVisibility());
		Bitmap logo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.thumbnail_photo_logo)).getDrawable()).getBitmap();
		// sameAs compares pixels, so the logo must be the decoded kepco_watermark resource itself.
		assertTrue(logo.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.kepco_watermark)));

		LatLng start = pickOnMap(activity, R.id.edit_location_kepco, new LatLng(36.35, 127.38)).getParcelableExtra("EXTRA_LOCATION");
		assertEquals(37.5, start.latitude, 0);
		assertEquals("36.350000, 127.380000", text(activity, R.id.edit_location_kepco));
		// The second pick must start from the first pick's place, 36.35, not from the file name.
		LatLng again = pickOnMap(activity, R.id.edit_location_kepco, new LatLng(36.0, 128.0)).getParcelableExtra("EXTRA_LOCATION");
		assertEquals(36.35, again.latitude, 0);

		type(activity, R.id.edit_title_kepco, "점검");
		type(activity, R.id.edit_wjswnqjsgh, "A-123");
		type(activity, R.id.edit_wjrcnrsodur, "과열");
		String text = new PdfTextExtractor(new PdfReader(save(activity, R.id.btn_save).getPath())).getTextFromPage(1);
		// The location line shows the second pick, 36.0 and 128.0, written with six decimals.
		for (String line : new String[] { "제목 : 점검", "날짜 : 2024년 01월 17일 14시 00분", "전주번호 : A-123", "적출내역 : 과열",
				"위치 : 36.000000, 128.000000" })
			assertTrue(text, text.contains(line));
	}
}
