/*
 * Lets the user pick a TipSoft agency from a list, either near the current location (search type
 * 1) or by drilling down country, state, city, then name (types 2, 3, 4, 5). The shared
 * currentFilter holds the search criteria. setFilter clears the fields below the chosen level, and
 * setSelectedResults then refreshes the header labels and starts a background Search. That Search
 * fetches a string list over HTTP and swaps in a new AgenciesArrayAdapter on success. A row tap
 * either advances to the next level through setFilter or saves the agency and finishes with
 * RESULT_OK. A location search first runs GetCurrentLocation, which calls setFilter(1) again once
 * a fix is held.
 */
package com.renvirel.cityconnect.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvirel.cityconnect.baseclasses.PEInternetBaseClass;
import com.renvirel.cityconnect.baseclasses.PEListActivity;
import com.renvirel.cityconnect.constants.Constants;
import com.renvirel.cityconnect.crimereports.R;
import com.renvirel.cityconnect.data.FlagHelper;
import com.renvirel.cityconnect.data.TipsoftDataHelper;
import com.renvirel.cityconnect.data.download.TipSoftHTTPUtility;
import com.renvirel.cityconnect.enums.ActivityIndex;
import com.renvirel.cityconnect.enums.AppBuildType;
import com.renvirel.cityconnect.global.Global;
import com.renvirel.cityconnect.guicontrols.PEHorizontalRadioButton;
import com.renvirel.cityconnect.guicontrols.PEHorizontalRadioButtonGroup;
import com.renvirel.cityconnect.guicontrols.PESwitch;
import com.renvirel.cityconnect.interfaces.IPEActivity;
import com.renvirel.cityconnect.model.TipSoftAgencyDbase;
import com.renvirel.cityconnect.model.TipSoftAgencySelectFilter;
import com.renvirel.cityconnect.utilities.SharedMethods;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class TipSoftAgencySelectViewController extends PEListActivity implements IPEActivity
{
	
	/**
	 * Log tag; Class.toString yields "class " followed by the fully qualified name.
	 */
	private final String TAG = TipSoftAgencySelectViewController.class.toString();
	
	/**
	 * List behind the current adapter. It is set to null before each search and replaced only when
	 * a search succeeds.
	 */
	private ArrayList<String> arSearchResults;
	private ImageView btnBack;
	private ImageView btnBack2;
	private DisplayMetrics displayMetrics;
	/**
	 * The activity itself, kept so anonymous listeners and the inner tasks can reach its members.
	 */
	private TipSoftAgencySelectViewController thisAct;
	public ListView lv;	  
    private AgenciesArrayAdapter agenciesArrayAdapter;
    
    private RelativeLayout relLayoutSelectedResults;
    private RelativeLayout relLayoutUseLocation;
    private RelativeLayout relLayoutAgencyType;
    private TextView tvSelectedCity;
    private TextView tvSelectedState;
    private TextView tvSelectedCountry;
    private TextView tvNavText;
    
    private PEHorizontalRadioButtonGroup radioGroup;
    private PEHorizontalRadioButton rbtnFederal;
    private PEHorizontalRadioButton rbtnCommunity;
    private PEHorizontalRadioButton rbtnSchool;
    
    private PESwitch switchUseCurrentLocation;
    
    /**
     * Set by the first row tap so later taps are ignored. setSelectedResults clears it again.
     * After a tap that finishes the activity it stays set.
     */
    private boolean clickHandled = false;
    
    private String appVersion;
    private TipSoftAgencySelectFilter currentFilter;
    private Location currentLocation;
    /**
     * Passed to promptToEnableLocatorService and matched again in
     * onActivateLocatorServiceFeatureResult to recognise the reply.
     */
    public final int requestCodes_locatorservice_tipsoft_agency_select = 209;
    
    //These variables are for setting the filter default fields depending on which 
    //app is being used
    private boolean isUseLocationSelectable = true;
    private boolean isProgramTypeSelectable = true;
    /**
     * Left empty unless onCreate marks a TIP_SUBMIT build as "iWATCH"; initialize compares it
     * case-insensitively to choose the filter defaults.
     */
    private String tipSubmitBuildType = "";
    
    /**
     * Latest location task. A new one is made for each lookup, because an AsyncTask can be
     * executed only once.
     */
    private GetCurrentLocation getCurrentLocationTask = null;
      
	/** Called when the activity is first created. */
	   @Override
	   protected void onCreate(Bundle savedInstanceState) 
	   {
		   try
		   {
			   thisAct = this;
			   // Read before the layout is built, so the back button can show the image that
			   // matches the screen it returns to.
			   short prevActivity = FlagHelper.getPreviousActivityFlag();
			   
			   setContentView(R.layout.activity_tipsoft_agency_select_view_controller);
			   
			   //Set back button at the bottom of the page
			   btnBack2 = (ImageView) findViewById(R.id.btn_TSSA_BackButton); 
			   // Bottom back button. Like the top arrow, it only closes this screen, without
			   // setting a result.
			   btnBack2.setOnClickListener(new OnClickListener() 
			   {
		   		public void onClick(View v) 
		   		{
		   		  try
				  {
					   thisAct.finish();	
				  }
				  catch (Exception ex)
				  {
					  ex.printStackTrace();
					  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				  }
		   	   }
		   	   });
			   btnBack2.setImageDrawable(SharedMethods.getDrawableForBackButtonImage(thisAct, ActivityIndex.resolve(prevActivity)));
			   
			   super.onCreate(savedInstanceState);

			   // Registered with the base class before initialize, so a location search started
			   // during setup has a location manager to use.
			   setLocationManager((LocationManager) this.getSystemService(Context.LOCATION_SERVICE));
			   
			   PackageManager manager = this.getPackageManager();
	            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	            // Numeric versionCode as text; only the default build sends it as the filter
	            // version.
	            appVersion = String.valueOf(info.versionCode);
	            
	            // TIP_SUBMIT builds take the iWATCH defaults in initialize: location on, agency
	            // type fixed to community.
	            if(Constants.CONST_APP_BUILD_TYPE == AppBuildType.TIP_SUBMIT)
	            {
	            	this.tipSubmitBuildType = "iWATCH";
	            }
			   
			   //Set activity level GUI variables
			   btnBack = (ImageView) findViewById(R.id.iv_TSSA_BackArrow);
			   btnBack.setOnClickListener(new OnClickListener() 
			   {
		   		public void onClick(View v) 
		   		{
		   		  try
				  {
					   thisAct.finish();
				  }
				  catch (Exception ex)
				  {
					  ex.printStackTrace();
					  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				  }
		   	   }
		   	   });
			   
			   //Selected Results
			   relLayoutSelectedResults = (RelativeLayout) findViewById(R.id.rellayout_TSSA_SelectedResults);
			   relLayoutAgencyType = (RelativeLayout) findViewById(R.id.rellayout_TSSA_Agency_Type);
			   relLayoutUseLocation = (RelativeLayout) findViewById(R.id.rellayout_TSSA_UseLocation);
			   
			   switchUseCurrentLocation = (PESwitch) findViewById(R.id.sw_TSSA_UseLocation);
			   // A tap flips the switch. The state-change listener below then decides what search
			   // to run.
			   switchUseCurrentLocation.setOnClickListener(new OnClickListener() 
			   {
		   		public void onClick(View v) 
		   		{
		   		  try
				  {
		   		  	PESwitch imgView = (PESwitch) v;
		   		  	imgView.toggleSwitchState();
				  }
				  catch (Exception ex)
				  {
					  ex.printStackTrace();
					  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				  }
		   	   }
		   	   });
			   
			   // Switched on: start a location search if the locator service is enabled, otherwise
			   // prompt for it; the answer arrives in onActivateLocatorServiceFeatureResult.
			   // Switched off: drop the held location and restart from the country level.
			   switchUseCurrentLocation.setOnAfterStateChangedListener(new PESwitch.OnAfterStateChangedListener()
			   {
				@Override
				public void onAfterStateChanged(PESwitch v,	boolean switchNowSetToOn) 
				{
					try
					{
						if(v.getIsOn())
						{
							if (thisAct.isLocatorServiceEnabled())
							{
								thisAct.setFilter(1);
							}
							else
							{
								thisAct.promptToEnableLocatorService(requestCodes_locatorservice_tipsoft_agency_select, null);
							}
						}
						else
						{
							thisAct.currentLocation = null;
							thisAct.setFilter(2);
						}
				 }
				 catch (Exception ex)
				 {
					  ex.printStackTrace();
					  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				 }
					
				}
			   });
			   
			   //Selected Results City,State,Country
			   tvNavText = (TextView) findViewById(R.id.tv_TSSA_NavText);
			   
			   // Tapping a header label steps back to that level. setFilter clears the chosen
			   // field and those below it, then searches again.
			   tvSelectedCity = (TextView) findViewById(R.id.tv_TSSA_SelectedResults_City);
			   tvSelectedCity.setOnClickListener(new OnClickListener() 
			   {
		   		public void onClick(View v) 
		   		{
		   		  try
				  {
					   thisAct.setFilter(4);  // City Search
				  }
				  catch (Exception ex)
				  {
					  ex.printStackTrace();
					  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				  }
		   	   }
		   	   });
			   
			   tvSelectedState = (TextView) findViewById(R.id.tv_TSSA_SelectedResults_State);
			   tvSelectedState.setOnClickListener(new OnClickListener() 
			   {
		   		public void onClick(View v) 
		   		{
		   		  try
				  {
					   thisAct.setFilter(3);  // State Search
				  }
				  catch (Exception ex)
				  {
					  ex.printStackTrace();
					  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				  }
		   	   }
		   	   });

			   tvSelectedCountry = (TextView) findViewById(R.id.tv_TSSA_SelectedResults_Country);
			   tvSelectedCountry.setOnClickListener(new OnClickListener() 
			   {
		   		public void onClick(View v) 
		   		{
		   		  try
				  {
					   thisAct.setFilter(2);  // Country Search
				  }
				  catch (Exception ex)
				  {
					  ex.printStackTrace();
					  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				  }
		   	   }
		   	   });
			   
			   // Groups the three agency-type buttons. setButtonInfo pairs each label with a code,
			   // and the community button starts active to match the program type initialize sets.
			   radioGroup = new PEHorizontalRadioButtonGroup();
			   rbtnSchool = (PEHorizontalRadioButton)findViewById(R.id.rbtn_TSSA_Agency_School);
			   rbtnSchool.setButtonInfo(getResources().getString(R.string.tipsoft_agency_type_school), "SCHOOL");
			   rbtnFederal = (PEHorizontalRadioButton)findViewById(R.id.rbtn_TSSA_Agency_Federal);
			   rbtnFederal.setButtonInfo(getResources().getString(R.string.tipsoft_agency_type_federal), "FEDERAL");
			   rbtnCommunity = (PEHorizontalRadioButton)findViewById(R.id.rbtn_TSSA_Agency_Community);
			   rbtnCommunity.setButtonInfo(getResources().getString(R.string.tipsoft_agency_type_community), "COMM");
			   
			   radioGroup.addRadioButton(rbtnCommunity);
			   radioGroup.addRadioButton(rbtnFederal);
			   radioGroup.addRadioButton(rbtnSchool);
			   
			   radioGroup.setActiveButton(rbtnCommunity);
			   
			   // Each type button activates itself, then stores that type's resource string as the
			   // program type and searches by location.
			   rbtnCommunity.setOnClickListener(new OnClickListener() 
			   {
		   		public void onClick(View v) 
		   		{
		   		  try
				  {
					  thisAct.radioGroup.setActiveButton(rbtnCommunity);
					  thisAct.programTypeSelected(getResources().getString(R.string.tipsoft_agency_select_community));
				  }
				  catch (Exception ex)
				  {
					  ex.printStackTrace();
					  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				  }
		   	   }
		   	   });
			   
			   rbtnSchool.setOnClickListener(new OnClickListener() 
			   {
		   		public void onClick(View v) 
		   		{
		   		  try
				  {
					  thisAct.radioGroup.setActiveButton(rbtnSchool);
					  thisAct.programTypeSelected(getResources().getString(R.string.tipsoft_agency_select_school));
				  }
				  catch (Exception ex)
				  {
					  ex.printStackTrace();
					  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				  }
		   	   }
		   	   });
			   
			   rbtnFederal.setOnClickListener(new OnClickListener() 
			   {
		   		public void onClick(View v) 
		   		{
		   		  try
				  {
					  thisAct.radioGroup.setActiveButton(rbtnFederal);
					  thisAct.programTypeSelected(getResources().getString(R.string.tipsoft_agency_select_federal));
				  }
				  catch (Exception ex)
				  {
					  ex.printStackTrace();
					  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				  }
		   	   }
		   	   });
			   
			   // Must come after the switch and header labels are found, because initialize may
			   // switch location on and call setFilter, which writes to those labels.
			   thisAct.initialize();  // Initialize Activity GUI
			   
	    	   lv = this.getListView();
	    	   lv.setTextFilterEnabled(true);
	    	   lv.setAdapter(agenciesArrayAdapter);	    	   
	    	   thisAct.arSearchResults = new ArrayList<String>();
	    	   
	    	   //Set adapter with no items to clears the list view
	    	   this.agenciesArrayAdapter = new AgenciesArrayAdapter(thisAct, R.layout.activity_tipsoft_agency_select_item_view_controller, arSearchResults);
	    	   this.setListAdapter(this.agenciesArrayAdapter); 	   
	           
	           displayMetrics = SharedMethods.getDisplayMetrics(thisAct);
		   }
	       catch (Exception ex)
	       {
	    	  String ex_msg = ex.getMessage();
	    	  ex.printStackTrace();
	    	  if(ex_msg != null)
			  {
	    		  Toast.makeText(getBaseContext(),ex_msg, Toast.LENGTH_LONG).show();
	    	  }
	       }
	    }
	   
	   /**
	    * Always switches to a location search (type 1). With no location held, this first starts
	    * GetCurrentLocation.
	    */
	   private void programTypeSelected(String programType)
	   {
		   thisAct.currentFilter.setProgramType(programType);
		   thisAct.setFilter(1); // Search by Location Search
	   }

	   	
	   /**
	    * A fresh Search per call, since an AsyncTask instance runs only once.
	    */
	   private void startSearch() 
	   {
		   new Search().execute();
	   }
	   
	   /**
	    * Only recomputes the cached display metrics after a configuration change.
	    */
	   public void onConfigurationChanged(Configuration newConfig) 
	   {
	       try
	       {
	    	   super.onConfigurationChanged(newConfig); 	    	   
	    	   displayMetrics = SharedMethods.getDisplayMetrics(thisAct);
	    	   
	       }
	       catch (Exception ex)
	       {
	    	  String ex_msg = ex.getMessage();
	    	  ex.printStackTrace();
	    	  if(ex_msg != null)
			  {
	    		  Toast.makeText(getBaseContext(),ex_msg, Toast.LENGTH_LONG).show();
	    	  }
	       }
	   }
	   	
	   @Override
	   protected void onResume() 
	   {
		   try
		   {
			   super.onResume();
			   displayMetrics = SharedMethods.getDisplayMetrics(thisAct);
		   }
		   catch (Exception ex)
		   {
			   ex.printStackTrace();
			   Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
		   }
	   }


	 	/**
	 	 * Location listeners are stopped here as well as in GetCurrentLocation, so they do not
	 	 * outlive the activity when a lookup is still pending.
	 	 */
	 	@Override
	 	protected void onDestroy() 
	 	{
	   		try{
	   			Log.i(TAG, "onDestroy()");	        	        	    		 
	   			super.onDestroy();
	            thisAct.stopLocationListeners();	           
	   		}
	   		catch (Exception ex)
	   		{
				ex.printStackTrace();
				Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
			}
	   	}
  
	   private void toggleSelectedResultsPanel(boolean visible)
	   {
		   if(visible)
		   {
			   relLayoutSelectedResults.setVisibility(RelativeLayout.VISIBLE);
		   }
		   else
		   {
			   relLayoutSelectedResults.setVisibility(RelativeLayout.GONE);
		   }
	   }
	   
	   /**
	    * Resets the filter and applies defaults by build type. "SAFE2TELL" fixes the program type
	    * to school and the country to USA, hides the type and location rows, and starts at state
	    * level. "iWATCH" fixes the type to community and turns location on. Any other value uses
	    * community, the app version and location on.
	    */
	   private void initialize() throws Exception
	   {
		   isUseLocationSelectable = true;
		   isProgramTypeSelectable = true;
		   
		   currentFilter = new TipSoftAgencySelectFilter();
		   
		   if(this.tipSubmitBuildType.equalsIgnoreCase("SAFE2TELL"))
		   {
			   //Hide Use Current Location and Agency Type radio options
			   isUseLocationSelectable = false;
			   isProgramTypeSelectable = false;
			   
			   relLayoutAgencyType.setVisibility(RelativeLayout.GONE);
			   relLayoutUseLocation.setVisibility(RelativeLayout.GONE);
			   currentFilter.setProgramType(thisAct.getResources().getString(R.string.tipsoft_agency_select_school));
			   currentFilter.setVersion("Safe2Tell");
			   currentFilter.setCountry("USA");
			   // With the country already fixed, the search begins at the state list rather than
			   // the country list.
			   thisAct.setFilter(3);
			   tvNavText.setText("Select School");
		   }
		   else if(this.tipSubmitBuildType.equalsIgnoreCase("iWATCH"))
		   {
			   isProgramTypeSelectable = false;
			   currentFilter.setProgramType(thisAct.getResources().getString(R.string.tipsoft_agency_select_community));
			   relLayoutAgencyType.setVisibility(RelativeLayout.GONE);
			   currentFilter.setVersion("iWatch");
			   switchUseCurrentLocation.setOn();
		   }
		   else
		   {
			   currentFilter.setProgramType(thisAct.getResources().getString(R.string.tipsoft_agency_select_community));
			   currentFilter.setVersion(appVersion);
			   switchUseCurrentLocation.setOn();
		   }
		   
		   
	   }
	   
	   /**
	    * Search types are 1 location, 2 country, 3 state, 4 city and 5 name. Each place level
	    * clears its own field and those below it. For example, with USA, CO and Denver set,
	    * setFilter(3) keeps USA and clears state and city, so the labels show "USA", "", "". Type
	    * 5 clears only the coordinates.
	    */
	   private void setFilter(int searchType)
	   {
		   currentFilter.setSearchType(searchType);			 
		   boolean startGetCurrentLocation = false;
		   // Location search needs coordinates. Without them a lookup task starts, and this call
		   // stops before searching.
		   if(searchType == 1) // Search By Location
		   {
			   if(currentLocation == null)
			   {
				   // The location task calls back into setFilter(1) once a location is acquired
				   getCurrentLocationTask = new GetCurrentLocation();
				   getCurrentLocationTask.execute();
				   startGetCurrentLocation = true;
			   }
			   else
			   {
				   // Up to six decimal places, with trailing zeros dropped and a point as the
				   // separator in every locale. For example, 40.7128 is sent as "40.7128", not "40.712800".
				   currentFilter.setLatitude(new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(thisAct.currentLocation.getLatitude()));
				   currentFilter.setLongitude(new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(thisAct.currentLocation.getLongitude()));
				   // A location search ignores place fields and hides the country/state/city
				   // panel.
				   currentFilter.setCountry(null);
				   currentFilter.setState(null);
				   currentFilter.setCity(null);		
				   toggleSelectedResultsPanel(false);
			   }	   
		   }
		   else
		   {
			   currentFilter.setLatitude(null);
			   currentFilter.setLongitude(null);
			   
			   if(searchType == 2) // Country Search
			   {				 
				   currentFilter.setCountry(null);
				   currentFilter.setState(null);
				   currentFilter.setCity(null);
				  
			   }
			   else if(searchType == 3) // State Search
			   {				 
				   currentFilter.setState(null);
				   currentFilter.setCity(null);				 
			   }
			   else if(searchType == 4) // City Search
			   {				
				   currentFilter.setCity(null);				 
			   }		   
			   
			   toggleSelectedResultsPanel(true);		 		   
		   }
		   
		   // While a location lookup is pending, no search runs. GetCurrentLocation calls
		   // setFilter(1) again once it has a location.
		   if(!startGetCurrentLocation)
		   {
			  setSelectedResults();
		   }		   
	   }
	   
	   
	   
	   /**
	    * Shows the filter's place fields, with null shown as an empty string, then starts a
	    * search. The adapter keeps its own list reference, so the rows on screen stay until a
	    * successful search replaces the adapter.
	    */
	   private void setSelectedResults()
	   {
		   String country = "";
		   String state = "";
		   String city = "";
		   
		   if(currentFilter != null)
		   {
			   if(currentFilter.getCountry() != null)
			   {
				   country = currentFilter.getCountry();
			   }
			   
			   if(currentFilter.getState() != null)
			   {
				   state = currentFilter.getState();
			   }
			   
			   if(currentFilter.getCity() != null)
			   {
				   city = currentFilter.getCity();
			   }
		   }				
		   
		   this.tvSelectedCountry.setText(country);
		   this.tvSelectedState.setText(state);
		   this.tvSelectedCity.setText(city);
		   
		   arSearchResults = null;			     	    	 
    	   thisAct.startSearch();
  	   
    	   // Re-enables row taps once a new search level is set up.
    	   thisAct.clickHandled = false;
	   }
	   
	   /**
	    * Fetches the list for the current filter while a progress dialog shows. The result string
	    * from the background step picks the outcome: a warning for no data, an error for a
	    * failure, or a new adapter for success.
	    */
	   private class Search extends AsyncTask<String, String, String> 
		{		
		    /**
		     * Built when the task is constructed, tied to the outer activity.
		     */
		    private final ProgressDialog agencyListDialog = new ProgressDialog(TipSoftAgencySelectViewController.this);
		    private final String msgLoading = "Searching";
		    private final String msgLoadSuccess = "Search Succeeded";
		    private final String msgLoadFailed = "Search Failed";
		    private final String msgLoadNoDataReturned = "No results found";
		    private ArrayList<String> searchResults;

			protected void onPreExecute() 
			{
				try
			    {			 
					agencyListDialog.setMessage(msgLoading);
			    	agencyListDialog.show();	
			    }
				catch (Exception ex)
			    {
					String ex_msg = ex.getMessage();
					ex.printStackTrace();
					if(ex_msg != null)
					{
			    		Toast.makeText(getBaseContext(), ex_msg, Toast.LENGTH_LONG).show();
					}
			    }
			}

			protected String doInBackground(String... args) 
			{
				String process_msg = "";				
				try
		        {		
									  
				   // Reads currentFilter as it stands when the background step runs.
				   searchResults = TipSoftHTTPUtility.getTipSoftAgencyResults(currentFilter);
				   
				   // A null list is reported as "no results". arSearchResults is replaced only on
				   // success, on the UI thread, so a failed search keeps the previous list.
				   if(searchResults == null)
				   {
					   process_msg =  msgLoadNoDataReturned;
				   }
				   else
				   {
					   process_msg = msgLoadSuccess;
				   }
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					process_msg = msgLoadFailed;
				}
	
				return process_msg;
			}

			protected void onPostExecute(String msg) 
			{
				try
			    {
				    if(agencyListDialog.isShowing())
				    {
				        agencyListDialog.dismiss();					       
				    }  
				    
				    // Compares against the task's own message constants. Any other string would
				    // close the dialog and change nothing.
				    if(msg.equalsIgnoreCase(msgLoadNoDataReturned))	
					{
						Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.warning), msg);
					}
				    else if(msg.equalsIgnoreCase(msgLoadFailed))	
					{
						Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), msg);
					}
					else if(msg.equalsIgnoreCase(msgLoadSuccess))	
					{ 
						// Both the field and the adapter are replaced, so later views and taps see
						// the new list.
						thisAct.arSearchResults = searchResults;
						thisAct.agenciesArrayAdapter = new AgenciesArrayAdapter(thisAct, R.layout.activity_tipsoft_agency_select_item_view_controller, thisAct.arSearchResults);
					    setListAdapter(agenciesArrayAdapter);
					}
			    }
				catch (Exception ex)
				{
					ex.printStackTrace();
					Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
				}
			}
			
		 
	   }
	   
	   
	   /**
	    * Renders each result string as a row and owns the tap handling. A string with "|" is a
	    * full agency record, name|id|city|state|country, plus a distance field on location
	    * searches. A string without "|" is a bare country, state, city or name used for drilling
	    * down.
	    */
	   public class AgenciesArrayAdapter extends ArrayAdapter<String>
	   {
		  
		    /**
		     * Same list passed to the superclass, kept here so getView can read entries directly.
		     */
		    private ArrayList<String> items;
		  
		    public AgenciesArrayAdapter(Context context, int textViewResourceId, ArrayList<String> arSearchResults) 
		    {
		      super(context, textViewResourceId, arSearchResults);
		      this.items = arSearchResults;
		    }
	
		    public View getView(int position, View convertView, ViewGroup parent) 
		    {
		  	      View v = convertView;
		  	      
		  	      try
		  	      {
		  	    	  LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  	    	  // Inflates a new row for every position, so each row gets its own tag and
		  	    	  // click listener.
		  	    	  v = vi.inflate(R.layout.activity_tipsoft_agency_select_item_view_controller, null);
		  	    	  TextView txtName = (TextView) v.findViewById(R.id.tv_TSSAI_Name);
		  	    	  TextView txtLocation = (TextView) v.findViewById(R.id.tv_TSSAI_Location);
		  	    	  TextView txtDistance = (TextView) v.findViewById(R.id.tv_TSSAI_Distance);	
		  	    	  
		  	    	  String itm = items.get(position);
		  	    	  
			          if (itm != null)			          
			          {
			        	  
			        	 String distance = "";  
			        	
			        	  TipSoftAgencyDbase agency = new TipSoftAgencyDbase();
			        	 		        	  
			        	  boolean cityExists = false;
			        	  if(itm.contains("|"))
			        	  {
				        	  // Example: "Agency A|17|Town|ST|USA|2.5 miles" gives name "Agency
				        	  // A", ID "17", city "Town", state "ST" and country "USA". At least
				        	  // five fields are needed, and a sixth on location searches.
				        	  String[] results = itm.split("\\|");
				        	  
		 		        	  agency.setName(results[0]);		 		        	 
		 		        	  agency.setID(results[1]);
		 		        	  agency.setCity(results[2]);
		 		        	  agency.setState(results[3]);
		 		        	  agency.setCountry(results[4]);
		 		        	  cityExists = true;
		 		        	  
		 		        	 if(thisAct.currentFilter.getSearchType() == 1)
		 		        	 {
		 		        		// Strips "<" and " miles" so the number can be parsed. For
		 		        		// example, "2.5 miles" becomes "2.5", which is formatted with
		 		        		// pattern "0" and shown with " Miles" appended. Double.valueOf
		 		        		// ignores surrounding spaces, so "< 2.5 miles" also parses.
		 		        		distance = results[5].replace("<","").replace(" miles","");

			        	  		distance = String.format("%s Miles", SharedMethods.formatNumber(Double.valueOf(distance),"0"));
			        	  		agency.setDistance(distance);			        	  			        		 		        			
		 		        	 }
			        	  }
			        	  else
			        	  {
			        		  // A bare string sets only the name. The location text stays empty,
			        		  // and no ID is set here.
			        		  agency.setName(itm);
			        	  }
			              
			             								
			        	  txtName.setText(agency.getName());               
			        	  txtLocation.setText(cityExists ? agency.getCity() + ", " + agency.getState() : "");
			        	  txtDistance.setText(distance);
			        	  
			        	  // The parsed agency rides on the row view so the click listener can read
			        	  // it back.
			        	  v.setTag(agency);			        	  		            	

			        	  v.setOnClickListener(new OnClickListener() 
					   	   {
					   		public void onClick(View v) 
					   		{
					   		  try
							  {
					   		    if(!thisAct.clickHandled)
							    {
					   		    	thisAct.clickHandled = true;

					   		    	TipSoftAgencyDbase selectedItem = (TipSoftAgencyDbase)v.getTag();
					   		    	
					   		    	if(selectedItem != null)
					   		    	{
					   		    		boolean finish = false;					   		    		
					   		    		
					   		    		// A row with an ID is a selectable agency whatever the
					   		    		// level, so it is saved and the screen closes.
					   		    		if(selectedItem.getID() != null)
						   		    	{
					   		    			TipsoftDataHelper.saveTipSoftSelectedAgency(selectedItem);
					   		    			finish = true;		   				
						   		    	}					   		    	
					   		    		else
					   		    		{					   		    						   		    	
							   		    	// For a row without an ID, the current level decides.
							   		    	// Country, state and city store the picked name, then
							   		    	// move one level down. Location and name searches save
							   		    	// the row as the chosen agency.
							   		    	switch(thisAct.currentFilter.getSearchType())
							   		    	{
							   		    		case 1: // Search by Location
							   		    					TipsoftDataHelper.saveTipSoftSelectedAgency(selectedItem);
											   		    	finish = true;
											   		    	break;
							   		    		case 2: //Country Search
											   		    	
							   		    				thisAct.tvSelectedCountry.setText(selectedItem.getName());
					   		    						thisAct.currentFilter.setCountry(selectedItem.getName());
				   		    						
							   		    				// Moving to the state level clears any earlier state
							   		    				// and city, then runs a new search with the chosen
							   		    				// country.
							   		    				thisAct.setFilter(3);
										   		    	break;
							   		    		case 3: //State Search								   		    	
							   		    				thisAct.tvSelectedState.setText(selectedItem.getName());
					   		    						thisAct.currentFilter.setState(selectedItem.getName());				   		    						

							   		    				thisAct.setFilter(4);
										   		    	break;
							   		    		case 4: //City Search								   		    			
							   		    			
							   		    				thisAct.tvSelectedCity.setText(selectedItem.getName());
					   		    						thisAct.currentFilter.setCity(selectedItem.getName());
							   		    				
							   		    				thisAct.setFilter(5);										   		    	
										   		    	break;
							   		    		case 5: // Search by Name									   		    										
							   		    					TipsoftDataHelper.saveTipSoftSelectedAgency(selectedItem);
											   		    	finish = true;									   		    									   		    	
											   		    	break;
							   		    	}
					   		    		}	
					   		    		
					   		    		if(finish)
							   		    {
					   		    			// The caller receives the agency name under
					   		    			// "selected_agency". The full agency is stored
					   		    			// separately by TipsoftDataHelper.
					   		    			Bundle info = new Bundle();
							   		    	info.putString("selected_agency", selectedItem.getName());
							   		    	
							   		    	Intent intent = new Intent();
							   		    	intent.putExtras(info);
							   		    	
							   		    	thisAct.setResult(RESULT_OK, intent);
							   		    	thisAct.finish();     
							   		    }	   		    		   		    		
					   		    	}					   	
							    }
							  }
							  catch (Exception ex)
							  {
								  ex.printStackTrace();
								  Global.openReportDialog(thisAct, thisAct.getResources().getString(R.string.error), ex);
							  }
					   	   }
					   	   });		        	  
			           } 		          
		  	    }
	   	        catch (Exception ex)
	            {
	    	        String ex_msg = ex.getMessage();
	    	        ex.printStackTrace();
	    	        if(ex_msg != null)
			        {
	    	            Toast.makeText(getBaseContext(),ex_msg, Toast.LENGTH_LONG).show();
	    	        }
	            }
		  
		        return v;
		    }
	   }
	   
	   
	   /**
	    * Acquires a location for search type 1. It starts the listeners and shows a dialog that
	    * cannot be cancelled, waits in the background for a fix, then stops the listeners. On
	    * success it re-enters setFilter(1), which now takes the coordinate path.
	    */
	   private class GetCurrentLocation extends AsyncTask<String, Void, String>
		{
		    private final ProgressDialog locationDialog = new ProgressDialog(thisAct);
		    private Exception taskException;
		    private final String locationNotAvailable = "Current Location Not Available";
		    private final String locationProcessing = "Acquiring Current Location";
		    private final String locationServicesFailed = "Location Services Failed";
		    private final String locationAcquired = "Location Acquired";
		    
			protected void onPreExecute() 
			{
				try
			    {
				    // Listeners must be running before the background step asks for the last
				    // location.
				    thisAct.startLocationListeners();				    
			    	locationDialog.setCancelable(false);
			    	locationDialog.setMessage(locationProcessing);
			    	locationDialog.show();
			    }
				catch (Exception ex)
			    {
			    	Toast.makeText(getBaseContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
			    }
			}
	
			protected String doInBackground(  String... params ) 
			{	
				String process_msg;
				try
		        {
					// A null result means no fix was obtained, and it is reported as unavailable.
					thisAct.currentLocation = thisAct.getLastLocation(15);
								
				    // Stopped straight after the attempt, on success or on a null result.
				    // onDestroy stops them as well.
				    thisAct.stopLocationListeners();
				   
				    if (thisAct.currentLocation == null)
		       		{
		       			process_msg = locationNotAvailable;
		       		}
				    else
				    {
				    	process_msg = locationAcquired;
				    }	
				}
				catch(Exception ex)
				{
					// Kept so onPostExecute can show the exception text. A failure therefore shows
					// two toasts: the exception message, then the failure message.
					taskException = ex;
					process_msg = locationServicesFailed;
				}
			   
				return process_msg;
			}
		   
			protected void onCancelled()
			{
				locationDialog.dismiss();
			}

			protected void onPostExecute(String result)								
			{
				try
			    {
				    if(locationDialog.isShowing())
				    {
				    	locationDialog.dismiss();					       
				    } 
				    
				    if(taskException != null)
				    {
				    	Toast.makeText(getBaseContext(),taskException.getMessage(), Toast.LENGTH_LONG).show();
				    }
				    
				    // Only a held location re-runs the location search. Any other result clears
				    // the location and shows the message as a toast.
				    if(result.equals(locationAcquired))
				    {
				    	thisAct.setFilter(1);
				    }
				    else
				    {
				    	thisAct.currentLocation = null;
				    	Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();		    	
				    }	 			  
				  
				}
			    catch (Exception ex){}
			    
			}
	   }
	/**
	 * Neither Wi-Fi nor internet-recheck results change anything on this screen.
	 */
	@Override
	public void onActivateWiFiFeatureResult(int requestCode, PEInternetBaseClass.EnableWiFiConnectionResultTypes resultsCode)throws Exception 
	{
		
	}
	
	@Override
	public void onRecheckInternetConnectionResult(int requestCode,PEInternetBaseClass.RecheckInternetConnectionResultTypes resultsCode) throws Exception 
	{
		
	}
	
	/**
	 * Handles the answer to the locator-service prompt raised when the location switch is turned
	 * on. Unavailable or cancel turns the switch off; available turns it on. Other request codes
	 * are ignored.
	 */
	@Override
	public void onActivateLocatorServiceFeatureResult(int requestCode,PEInternetBaseClass.EnableLocatorServiceResultTypes resultsCode) throws Exception
	{
		Log.i(TAG, String.format("ReportAProblemViewController.onActivateLocatorServiceFeatureResult(): RequestCode = %s, resultsCode = %s", String.valueOf(requestCode), String.valueOf(resultsCode)));
  	  
		switch(requestCode)
    	{
	    	case requestCodes_locatorservice_tipsoft_agency_select:
	    		{
	    			if(resultsCode == PEInternetBaseClass.EnableLocatorServiceResultTypes.ENABLELOCATORSERVICE_RESULTTYPES_UNAVAILABLE || 
	    					resultsCode == PEInternetBaseClass.EnableLocatorServiceResultTypes.ENABLELOCATORSERVICE_RESULTTYPES_CANCEL)
	    			{
	    				thisAct.switchUseCurrentLocation.setOff(true);
	    			}
	    			else if(resultsCode == PEInternetBaseClass.EnableLocatorServiceResultTypes.ENABLELOCATORSERVICE_RESULTTYPES_AVAILABLE)
		     		{
	    				thisAct.switchUseCurrentLocation.setOn(true);
		     		}	    			
	    		}
	    		break;
    	}
	}
	}
