/*
 * Lets the user edit their own profile. onCreate reads a serialized UserProfile from the intent,
 * binds the form views and fills them from it; the toolbar's done item then runs validateInput and
 * posts every field with Volley. Text fields are copied into string fields at validation time.
 * Gender, marital status, the picked image and the geocoded address fields are written earlier by
 * click, picker and location callbacks, so getParams sends whatever those fields hold when the
 * request body is built. Location moves from a permission check to fused location updates, then to
 * a geocoding service whose answer returns through AddressResultReceiver.
 */
package com.welrotix.socialapp.main_package.timeline.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.data.model.UserInfo;
import app.chat.core.model.UserProfile;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.imagepickerhelper.BSImagePicker;
import com.welrotix.socialapp.main_package.timeline.chat.ChatHelper;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.signin_setup.ProfileSetup;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the BSImagePicker listener, so the picker fragment opened by the change-image button can
 * hand its choice back to onSingleImageSelected.
 */
public class EditMyProfileActivity extends AppCompatActivity implements BSImagePicker.OnSingleImageSelectedListener , BSImagePicker.OnMultiImageSelectedListener
{
	private EditText nameInput, emailInput, addressInput, dobInput, jobInput, aboutInput;
	private TextView phoneText;
	/**
	 * Values sent by submitProfile. They start as empty strings, so these parameters are never
	 * null, and the location fields stay empty unless an address lookup completes.
	 */
	private String name = "", email = "", profileViewStatus = "", gender = "",  maritalStatus = "",
			latitude ="", longitude="", city = "", state ="", country = "" , job = "", dob="", about ="" ,
	        currentAddress = "", pincode = "";
	private UserProfile profile;
	/**
	 * Date picker state: the dob click handler seeds it with today, onCreateDialog uses it as the
	 * initial date, and dateSetListener overwrites it with the pick.
	 */
	private int month, year, dayOfMonth ;
	/**
	 * Set once in onCreate; the date listener's age check compares the picked year against it.
	 */
	private int currentYear;
	/**
	 * Content URI of the last picked image; submitProfile resolves it to a file path when the
	 * picked path contains external.
	 */
	private Uri imageUri;
	private Switch privacySwitch;
	private ImageView userImage;
	private ProgressDialog progressDialog;
	private BroadcastReceiver registrationReceiver;
	private Context context;
	private AddressResultReceiver addressResultReceiver;
	private FusedLocationProviderClient locationClient;
	private Location currentLocation;
	private LocationCallback locationCallback;
	private RadioGroup genderGroup, marriedGroup;

	//Array list for captured images
	private List<String> imagePaths = new ArrayList<>();
	/**
	 * Output of ProfileSetup.encodeBitmap for the last pick; it stays empty when no image was
	 * picked, and that value is still sent as the image parameter.
	 */
	private String encodedImage = "";

	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
			@Override
			public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay)
			{
				// The picker's month is zero-based, so month + 1 is shown.
			    year = mYear;
			    month =  mMonth;
			    dayOfMonth = mDay;

                Log.e("year",year+"");
                Log.e("curryear",currentYear+"");
			    // Only years before the current one pass, and the age test uses the year
			    // difference alone. With current year Y, picking Y-18 sets the text and Y-17 shows
			    // the 18-years toast, whatever the month or day; picking Y or later shows the
			    // back-date toast.
			    if (year<= currentYear && year != currentYear){
				if (year < currentYear)
				{
					int minyear = currentYear - year;
					Log.e("minyear",minyear+"");
					if (minyear == 18 || minyear > 18){

					   // Written as day-month-year without zero padding and with a trailing space;
					   // a rejected pick leaves the earlier text unchanged.
					   dobInput.setText(dayOfMonth + "-" + (month + 1) + "-" + (year) + " ");

				} else{
					    Toast.makeText(context, "Should 18 years old !.. ", Toast.LENGTH_SHORT).show();
                     }
				}}  else{
				        Toast.makeText(context, "Select back date only!.. ", Toast.LENGTH_SHORT).show();
                     }
			}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the unregister in onPause, so the receiver only gets registrationComplete
		// while the screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,new IntentFilter("registrationComplete"));
	}

    @Override
    protected void onPause()
    {
        super.onPause();
		// Stops the fused location updates started by requestLocationUpdates; otherwise each new
		// fix would keep starting another geocoding lookup.
		locationClient.removeLocationUpdates(locationCallback);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_my_profile);
		Toolbar toolbar = (Toolbar) findViewById(R.id.editprofiletoolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Edit Profile");
		context = this;
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Fetching location...");
		progressDialog.setCancelable(false);
		if (getIntent() != null){
			// populateFields and getParams dereference this profile, so the caller must supply the
			// profileOfUser extra.
			profile = (UserProfile) getIntent().getSerializableExtra("profileOfUser");
		}

		addressResultReceiver = new AddressResultReceiver(new Handler());
		locationClient = LocationServices.getFusedLocationProviderClient(this);
		locationCallback = new LocationCallback()
		{
				@Override
				public void onLocationResult(LocationResult locationResult)
				{
					// Takes the first location in the batch and geocodes it. Updates keep arriving
					// until onPause removes this callback, and each one starts another lookup.
					currentLocation = locationResult.getLocations().get(0);
					startGeocodeService();
				}
		};

		registrationReceiver = new BroadcastReceiver()
		{

				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Only the registrationComplete action is registered, so this check matches
					// the filter; a match clears the pull flag and reports the user online.
					if (intent.getAction().equals("registrationComplete"))
					{
						AppController.getInstance().getPrefManager().setPullFlag("false");
						ChatHelper.sayOnlineStatus("Online");
					}
				}
		};

		// Asks for fine location up front with request code 2. If the user grants it,
		// onRequestPermissionsResult starts the address auto-fetch right away.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
			
		}

		// Calendar for DatePicker
		final Calendar calendar = Calendar.getInstance();
		//Date in Calendar.class will starts from 0
		int currentMonth = calendar.get(Calendar.MONTH);
		currentYear = calendar.get(Calendar.YEAR);

		// bindViews must run before populateFields, which writes into the bound views and attaches
		// their listeners.
		bindViews();
		populateFields();

	}

	@Override
	public boolean onSupportNavigateUp()
	{
		onBackPressed();
		return true;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.editprofile_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int id = menuItem.getItemId();

		// The done action is the only menu item handled here; any other item returns false so
		// default handling can run.
		if (id == R.id.done_edprofile) {
			submitProfile();
			return true;
		}

        return false;
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dismisses rather than hides the dialog, so it does not outlive the activity window.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	// fills the form with the current profile data
	private void populateFields()
	{

		// Loads the stored image name, appended to the server image path, into the avatar view.
		ImageUtils.loadImageCropped(context,"https://app.example/fcm/fcm_chat/v1/"+profile.getImage(),userImage);
        nameInput.setText(profile.getName());
        // Each text field is filled only for a non-empty profile value, so these getters must not
        // return null.
        if (!profile.getEmail().isEmpty()){
            emailInput.setText(profile.getEmail());
        }if (!profile.getAbout().isEmpty()){
            aboutInput.setText(profile.getAbout());
        }if (!profile.getAddress().isEmpty()){
            addressInput.setText(profile.getAddress());
        }

		// calender class's instance and get current date , month and year from calender
		dobInput.setOnClickListener(new View.OnClickListener()
		{
				@Override
				public void onClick(View view)
				{
					// Resets the picker state to today before showDialog, and the id 111 must
					// match the case in onCreateDialog. A managed dialog is created only the first
					// time its id is shown, so later opens reuse that dialog instead of this seed.
					final Calendar c = Calendar.getInstance();
					year = c.get(Calendar.YEAR); // current year
					month = c.get(Calendar.MONTH); // current month
					dayOfMonth = c.get(Calendar.DAY_OF_MONTH); // current day

					// show date picker dialog
					showDialog(111);

				}
		});

        if (!profile.getDob().isEmpty()){
            dobInput.setText(profile.getDob());
        }
        if (!profile.getJob().isEmpty()){
            jobInput.setText(profile.getJob());
        }if (!profile.getViewStatus().isEmpty() && !profile.getViewStatus().equals("Public")){
            privacySwitch.setChecked(true);
        }

		// An empty value or Male selects male, and anything else selects female. Marital status
		// below follows the same pattern, with an empty value or Single selecting single.
		if (profile.getGender().isEmpty() || profile.getGender().equals("Male")){
			genderGroup.check(R.id.male);
		}else {
			genderGroup.check(R.id.female);
		}

		if (profile.getMarried().isEmpty() || profile.getMarried().equals("Single")){
			marriedGroup.check(R.id.single);
		}else {
			marriedGroup.check(R.id.married);
		}
		
		phoneText.setText(profile.getPhone());
		findViewById(R.id.change_user_image).setOnClickListener(new View.OnClickListener()
		{
				@Override
				public void onClick(View view)
				{
					//Clearing Previously added Images
					imagePaths = new ArrayList<>();
					// Opens the picker fragment with this file-provider authority; the chosen
					// image arrives in onSingleImageSelected.
					new BSImagePicker.Builder("com.lsbsp.aicic.fileprovider")
									.build().show(getSupportFragmentManager(), "picker");
				}
		});

		findViewById(R.id.auto_fetchaddress).setOnClickListener(new View.OnClickListener()
		{
				@Override
				public void onClick(View view)
				{
					// Shows the non-cancelable progress dialog before the lookup starts;
					// applyAddress hides it when a geocoded address arrives.
					showProgressDialog();
					requestLocationUpdates();
				}
		});

	}

	private void bindViews(){
		userImage = (ImageView) findViewById(R.id.aicic_user_image);
		RelativeLayout autoFetch = (RelativeLayout)findViewById(R.id.auto_fetchaddress);
		privacySwitch = (Switch)findViewById(R.id.switch_privacy);
		nameInput = (EditText) findViewById(R.id.aicic_user_name);
		emailInput = (EditText) findViewById(R.id.aicic_useremail);
		aboutInput = (EditText) findViewById(R.id.aicic_userabout);
		addressInput = (EditText) findViewById(R.id.aicic_user_address);
		dobInput = (EditText) findViewById(R.id.aicic_userdob);
		jobInput = (EditText) findViewById(R.id.aicic_userjob);
		phoneText = (TextView) findViewById(R.id.aicic_user_number);
		genderGroup = (RadioGroup)findViewById(R.id.rGGendre);
		marriedGroup = (RadioGroup) findViewById(R.id.rGMarried);
	}


	// function to get input from ui and verify input
	private boolean validateInput()
	{
		// Copies the form into the fields read by getParams before any check runs, so those fields
		// are updated even when validation then fails.
		name = nameInput.getText().toString();
		email = emailInput.getText().toString().trim();
		job = jobInput.getText().toString();
		dob = dobInput.getText().toString();
		about = aboutInput.getText().toString();
		profileViewStatus = privacySwitch.isChecked() ? "Private" : "Public";

		// An empty email is accepted; a non-empty one must match emailPattern in full.
		if (email.isEmpty()){
			email = "";
		}
		else if(!email.matches(emailPattern)){
			Toast.makeText(getApplicationContext(),"Invalid email address",Toast.LENGTH_SHORT).show();
			return false;
		}

		if (dob.isEmpty()){
			dob = "";
		}
		if (job.isEmpty()){
			job = "";
		}
		if (about.isEmpty()){
			about = "";
		}

		// Connectivity is checked before the name, so being offline with an empty name shows only
		// the internet message.
		if (!ConnectivityReceiver.isNetworkConnected())
        {
            Snackbar.make(findViewById(android.R.id.content), " Please connect to internet", Snackbar.LENGTH_SHORT).show();
            return false;
        }
		else if (name.isEmpty())
        {
            Snackbar.make(findViewById(android.R.id.content),"Enter your name !",Snackbar.LENGTH_LONG).show();
            return false;
        }
		else
            return true;
	}

    /*Function to send  data to the server*/
	private void submitProfile()
	{
		if (validateInput())
		{
			// With no picks the loop does nothing, and encodedImage keeps whatever an earlier
			// submit on this screen set.
			int size = imagePaths.size();
			int lastIndex = size - 1;
			for (int i = 0; i < size; i++)
			{
				// only the most recently picked image is encoded
				if (i == lastIndex)
				{
					Bitmap bitmap;
					// Paths containing external are resolved through imageUri with
					// getRealPathFromUri, which holds the same last pick. Any other path is
					// decoded directly as a file.
					if (imagePaths.get(i).contains("external"))
					{
						String imgPath = getRealPathFromUri(imageUri);
						File file = new File(imgPath);
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
					} else
					{
						bitmap = BitmapFactory.decodeFile(imagePaths.get(i));
					}
					encodedImage = ProfileSetup.encodeBitmap(bitmap);
				}
			}


			// Posts form parameters to the edit_profile endpoint through the app's shared Volley
			// queue.
			StringRequest strReq = new StringRequest(Request.Method.POST,
					"https://app.example/fcm/fcm_chat/v1/edit_profile", new Response.Listener<String>()
							{
									@Override
									public void onResponse(String response)
									{
										Log.e("editProfile: ", response);
										try
										{
											JSONObject jsonObject = new JSONObject(response);
											// On success, only name and email are copied into the
											// stored user before the screen closes; when error is
											// true, the response is only logged.
											boolean error = jsonObject.getBoolean("error");
											if (!error)
											{
												UserInfo user = AppController.getInstance().getPrefManager().getUser();
												user.setName(name);
												user.setEmail(email);
												AppController.getInstance().getPrefManager().storeUser(user);
												onBackPressed();
											}
										} catch (JSONException e)
										{
											Log.e("json parsing error: ", e.getMessage());
										}
									}
							}, new Response.ErrorListener()
					{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								// Volley leaves networkResponse null for failures without a
								// response, such as timeouts; it is only concatenated into the log
								// message.
								NetworkResponse networkResponse = error.networkResponse;
								Log.e("Volley error: ", error.getMessage() + ", code: " + networkResponse);
								Snackbar.make(findViewById(android.R.id.content),"Slow internet..!",Snackbar.LENGTH_LONG).show();
							}
					}
			)
			{

					@Override
					protected Map<String, String> getParams()
					{
						// Volley calls getParams when it builds the request body, so the fields
						// are read at that moment, not when the request object is created.
						Map<String, String> params = new HashMap<String, String>();
						params.put("uid",profile.getUid());
						params.put("name", name);
						params.put("status", about);
						params.put("image", encodedImage);
						params.put("gender", gender);
						params.put("dob", dob);
						params.put("email", email);
						params.put("married", maritalStatus);
						params.put("job", job);
						params.put("latitude", latitude);
						params.put("longitude", longitude);
						params.put("city", city);
						params.put("state", state);
						params.put("country", country);
						params.put("current_address", currentAddress);
						params.put("pincode", pincode);
						params.put("profile_viewstatus",profileViewStatus);
						Log.e("params: ", params.toString());
						return params;
					}

			};
			AppController.getInstance().addToRequestQueue(strReq);
		}

	}

    /**
     * Handles radio button clicks and is the only code that writes gender and maritalStatus; both
     * remain empty strings until a button is clicked.
     */
    public void onRadioButtonClicked(View view)
	{
		// Is the button now checked?
		boolean checked = ((RadioButton)view).isChecked();

		// Check which radio button was clicked
		switch(view.getId())
		{
			case R.id.male:
				if (checked)
					gender = "Male" ;
				break;
			case R.id.female:
				if (checked)
					gender = "Female";
				break;
			case R.id.single:
				if (checked)
					maritalStatus = "Single";
				break;
			case R.id.married:
				if (checked)
					maritalStatus = "Married";
				break;
		}
	}

	@Override
	public void onSingleImageSelected(Uri uri)
	{
		// Keeps the URI for submitProfile's external branch and records its path as the latest
		// pick; Glide shows a circle-cropped preview.
		this.imageUri = uri;
		String imagePath = uri.getPath();
		imagePaths.add(imagePath);
		Glide.with(this).load(uri).apply(RequestOptions.circleCropTransform()).into(userImage);

	}

	@Override
	public void onMultiImageSelected(List<Uri> imageList)
	{
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// create a new DatePickerDialog with values you want to show
		switch (id)
		{
			case 111:
				// Starts on the year, month and day fields, which the dob click handler has just
				// seeded with today.
				return new DatePickerDialog(this, dateSetListener, year, month, dayOfMonth);
			default:
				return null;
		}
	}

	public String getRealPathFromUri(Uri contentUri)
	{
		// Queries the media store's DATA column for the URI and returns the file path from the
		// first row. loadInBackground runs synchronously on the calling thread here.
		String[] proj = {MediaStore.Images.Media.DATA};
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void startGeocodeService(){

		if (!Geocoder.isPresent()){
			Toast.makeText(this,"Can't find current address, ",Toast.LENGTH_SHORT).show();
			return;
		}
		// Passes the result receiver and the latest location as extras; the service answers
		// through AddressResultReceiver.onReceiveResult.
		Intent geocodeIntent = new Intent(this,com.welrotix.socialapp.receiver.GeocodeAddressIntentService.class);
		geocodeIntent.putExtra("add_receiver",addressResultReceiver);
		geocodeIntent.putExtra("add_location",currentLocation);
		startService(geocodeIntent);

	}

	private void applyAddress(Map map, String address){

		// Shows locality, state and country joined with space-comma. These keys, plus Latitude and
		// Longitude, must be in the map; PostalCode may be missing and then becomes empty.
		String mlocation_str = map.get("Locality").toString() +" ,"+map.get("State").toString()+" ,"+map.get("Country").toString();
		addressInput.setText(mlocation_str);
		currentAddress = address;
		latitude = map.get("Latitude").toString();
		longitude = map.get("Longitude").toString();
		city = map.get("Locality").toString();
		state = map.get("State").toString();
		country = map.get("Country").toString();
		pincode = map.get("PostalCode") != null ? map.get("PostalCode").toString() :"";

		hideProgressDialog();

	}
	private void requestLocationUpdates(){

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
		}else{

			// Requests high-accuracy fixes about every two seconds, accepting them as often as
			// once a second.
			LocationRequest locationRequest = new LocationRequest();
			locationRequest.setInterval(2000L);
			locationRequest.setFastestInterval(1000L);
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationClient.requestLocationUpdates(locationRequest,locationCallback,null);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode){
			case 2:
				// Both permission requests in this class use code 2. A grant starts the auto-fetch
				// flow, with its progress dialog.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showProgressDialog();
					requestLocationUpdates();

				}else {
					Toast.makeText(this,"Location permission not granted, restart the app if you want the feature",Toast.LENGTH_SHORT).show();

				}
				break;

		}
	}

	private void showProgressDialog()
    {
        // The isShowing guard lets repeated location results call show and hide without stacking
        // or failing.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

	private void hideProgressDialog()
    {
        if (progressDialog.isShowing())
            progressDialog.hide();
    }

	// Receives the geocoding result on the given handler.
	private class AddressResultReceiver extends ResultReceiver
	{

			/**
			 * The handler is created in onCreate on the main thread, so onReceiveResult runs there
			 * and may update views.
			 */
			AddressResultReceiver(Handler handler)
			{
				super(handler);
			}

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData)
			{

				// Code 0 restarts geocoding and code 1 only tells; the map holds an address for code 2 alone.
				if (resultCode == 0)
				{
					Log.d("Address", "Location null retrying");
					startGeocodeService();
					return;
				}
				if (resultCode == 1)
				{
					Toast.makeText(EditMyProfileActivity.this, "Address not found, ", Toast.LENGTH_SHORT).show();
					return;
				}
				// Every code other than 0 and 1 reaches here and expects both the address string
				// and the serialized map.
				String mAddressOutput = resultData.getString("address_result");
				Map mapAddressOutput = (Map) resultData.getSerializable("map_result");
				applyAddress(mapAddressOutput, mAddressOutput);
			}

	}
}
