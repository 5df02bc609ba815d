/*
 * Collects a shipping address and either adds it or updates an existing one, depending on whether
 * an AddressModel was passed in. showDialog loads the country list into a spinner whose position 0
 * is a placeholder. Choosing a country loads that country's states, cached by country ID, and
 * switches between the state spinner and the free-text city field. onClick validates the form, and
 * submit builds a JSON snapshot in obj and calls addAddress or updateAddress with this object as
 * the callback. On success obj gains the shipid, and OK closes the form and runs the optional
 * CallbackInterface. Spinner positions are always one ahead of the list indexes, because of the
 * placeholder.
 */
package com.valdedor.homeshopping.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.helper.CommonHelper;
import com.valdedor.homeshopping.helper.DialogButton;
import com.valdedor.homeshopping.model.AddressModel;
import com.valdedor.homeshopping.model.CallbackInterface;
import com.valdedor.homeshopping.model.CountryModel;
import com.valdedor.homeshopping.model.CountryStateModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements Callback itself, so its success and failure methods receive the add and update
 * replies from submit.
 */
public class AddressFormDialog extends DismissDialog implements  View.OnClickListener, Callback<JsonElement> {
    private View root;
    /**
     * Stays null until the country request succeeds. Entry i is shown at spinner position i + 1.
     */
    private List<CountryModel> allCountries;
    /**
     * Created on first use and keyed by country ID. It also holds empty or partial lists after
     * parse errors, so those countries are not fetched again.
     */
    private Map<Integer,List<CountryStateModel>> allStates;
    private MaterialEditText firstName,lastName,company,address,city,mobile;
    private Spinner country,state;
    private ProgressDialog dialog ;

    /**
     * Null means add mode. Otherwise it supplies the pre-filled values, the country and state to
     * preselect, and the ID to update.
     */
    private AddressModel addressModel;
    private CallbackInterface callbackInterface;
    /**
     * Rebuilt on every submit; after a successful reply it also holds the shipid.
     */
    private JSONObject obj;
    public AddressFormDialog(Context context) {
        super(context);
        root= LayoutInflater.from(context).inflate(R.layout.dialog_addressform,null);
        initControls();
    }
    private void initControls(){
        country=(Spinner)root.findViewById(R.id.country);
        // Runs only after an adapter is set in showCountries, by which time state has been
        // assigned further down. Position 0 is the placeholder, which hides the state spinner. Any
        // other position maps back one: position 3 loads the states of allCountries.get(2).
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    state.setEnabled(false);
                    state.setVisibility(View.GONE);
                }
                else {
                    state.setEnabled(true);
                    getStates(allCountries.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        state=(Spinner)root.findViewById(R.id.state);
        firstName=(MaterialEditText)root.findViewById(R.id.firstName);
        lastName=(MaterialEditText)root.findViewById(R.id.lastName);
        company=(MaterialEditText)root.findViewById(R.id.company);
        city=(MaterialEditText)root.findViewById(R.id.city);
        mobile=(MaterialEditText)root.findViewById(R.id.mobile);
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);// for digits
        address=(MaterialEditText)root.findViewById(R.id.address);
        root.findViewById(R.id.submit).setOnClickListener(this);
    }
    /**
     * Edit mode fills only the text fields here. The country and state are matched against
     * addressModel later, once their lists arrive.
     */
    public AddressFormDialog(Context context,AddressModel addressModel){
        this(context);
        this.addressModel=addressModel;
        setTitle("Edit Address");
        setData();
    }

    public CallbackInterface getCallbackInterface() {
        return callbackInterface;
    }

    public void setCallbackInterface(CallbackInterface callbackInterface) {
        this.callbackInterface = callbackInterface;
    }

    private void setData(){
        firstName.setText(addressModel.getFirstName());
        lastName.setText(addressModel.getLastName());
        company.setText(addressModel.getCompanyName());
        address.setText(addressModel.getAddress());
        city.setText(addressModel.getCity());
        mobile.setText(addressModel.getMobileNumber());


    }
    @Override
    protected String getTitle() {
        return "Add Address";
    }

    @Override
    protected View getView() {
        return root;
    }

    @Override
    public void showDialog() {
        super.showDialog();
        // Countries are requested every time the dialog is shown, after it becomes visible.
        getCountries();
    }
    private void getCountries(){
        dialog =new ProgressDialog(getContext());
        dialog.setTitle("Getting Countries");
        dialog.setView(new ProgressBar(getContext()));
        dialog.show();
        RestClient.get().getCountries(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                dialog.dismiss();
                // A fresh list is made before parsing. If parsing fails partway, the entries added
                // so far are kept.
                allCountries=new ArrayList<CountryModel>();
                try {
                    JSONArray arr=new JSONArray(jsonElement.toString());
                    for(int i=0;i<arr.length();i++){
                        allCountries.add(new CountryModel(arr.getJSONObject(i)));
                    }
                }
                catch (Exception ex){
                    CommonHelper.showDialog(getContext(),getTitle(),"Unable to get Countries...",new DialogButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }),null);
                }
                finally {
                    // Runs even after a parse error, so the spinner shows whatever was parsed, and
                    // an empty list disables it.
                    showCountries();
            }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On network failure allCountries stays null and showCountries is not called, so
                // the country spinner gets no adapter.
                dialog.dismiss();
                CommonHelper.showDialog(getContext(),getTitle(),"Unable to get Countries...",new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }),null);
            }
        });
    }
    private void showCountries() {
       // With no countries, both spinners are disabled and the state spinner is hidden, so the
       // country check in onClick cannot pass.
       if(allCountries.size()==0){
           country.setEnabled(false);
           state.setEnabled(false);
           state.setVisibility(View.GONE);
       }
        else {

           List<String> items = new ArrayList<String>();
           items.add( "Select Country");
           for (int i = 0; i < allCountries.size(); i++) {
               CountryModel c = allCountries.get(i);
               items.add(c.getName());
           }
           ArrayAdapter countryList = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items);
           country.setAdapter(countryList);
           // Preselects the saved country by name, or a fixed default name in add mode.
           // setSelection triggers onItemSelected, which then loads the states.
           if (addressModel != null)
               country.setSelection(CommonHelper.getIndex(country, addressModel.getCountryName()));
           else
               country.setSelection(CommonHelper.getIndex(country,"Pakistan"));
       }
    }
    /**
     * Case-insensitive search over the spinner's items. The first match wins, and 0 (the
     * placeholder) is returned when nothing matches.
     */
    private int getIndex(Spinner spinner, String value)
    {
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)){
                index = i;
                break;
            }
        }
        return index;
    }

    private void getStates(final CountryModel countryModel){
        if(allStates==null)
            allStates=new TreeMap<>();
        // A cached country, including one cached with an empty list, is shown without a network
        // request.
        if(allStates.containsKey(countryModel.getID())){
            showStates(countryModel.getID());

        }
        else {
            dialog =new ProgressDialog(getContext());
            dialog.setTitle("Getting States of "+countryModel.getName());
            dialog.setView(new ProgressBar(getContext()));
            dialog.show();

            RestClient.get().getCountryStates(countryModel.getID(), new Callback<JsonElement>() {
                @Override
                public void success(final JsonElement jsonElement, Response response) {
                    dialog.dismiss();
                    List<CountryStateModel> states = new ArrayList<>();
                    try {
                        JSONArray arr = new JSONArray(jsonElement.toString());
                        for (int i = 0; i < arr.length(); i++) {
                            states.add(new CountryStateModel(arr.getJSONObject(i)));
                        }
                    }
                    catch (Exception ex) {
                        state.setVisibility(View.GONE);
                        state.setEnabled(false);
                    }
                    finally {
                        // The list is cached even when parsing failed, and showStates then falls
                        // back to the city field if the list is empty.
                        allStates.put(countryModel.getID(),states);
                        showStates(countryModel.getID());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Nothing is cached here, so choosing this country again retries the request.
                    dialog.dismiss();
                    state.setVisibility(View.GONE);
                    state.setEnabled(false);
                    city.setVisibility(View.VISIBLE);
                    city.setEnabled(true);
                }
            });
        }

    }
    private void showStates(int countryID){
        // With no states known, the country uses the city text field, and the state spinner is
        // disabled so validation skips it.
        if(allStates==null||!allStates.containsKey(countryID)||allStates.get(countryID).size()<=0){
            state.setEnabled(false);
            state.setVisibility(View.GONE);
            city.setVisibility(View.VISIBLE);
            city.setEnabled(true);
        }
        else {
            state.setEnabled(true);
            state.setVisibility(View.VISIBLE);
            city.setVisibility(View.GONE);
            city.setEnabled(false);

            List<String> items = new ArrayList<>();
            items.add("Select State");
            // Defaults to the placeholder. A saved state matching list entry i is selected at i +
            // 1: a match at i = 4 gives position 5.
            int index=0;
            for (int i = 0; i < allStates.get(countryID).size(); i++) {
                CountryStateModel s = allStates.get(countryID).get(i);
                items.add(s.getName());
                if(addressModel!=null){
                    if(addressModel.getStateID()==s.getID()){
                        index=i+1;
                    }
                }

            }
            ArrayAdapter stateList = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, items);
            state.setAdapter(stateList);
            state.setSelection(index);
        }
    }

    @Override
    public void onClick(View v) {
        // Fields are checked in order and only the first failure is reported. City is required
        // only when the state spinner is disabled and the city field is enabled.
        if (!isValidText(firstName)) {


            firstName.setError("Invalid First Name");
        } else if (!isValidText(lastName)) {
            lastName.setError("Invalid Last Name");
        } else if (!isValidText(address)) {
            address.setError("Invalid Address");
        } else if (!isValidText(mobile) || mobile.getText().toString().trim().length() != 11) {
            mobile.setError("Invalid Mobile Number");
        } else if (country.getSelectedItemPosition() <= 0) {
           CommonHelper.showDialog(getContext(), "Country", "Please Select Country", new DialogButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }), null);
        } else if (state.isEnabled() && state.getSelectedItemPosition() == 0) {
            CommonHelper.showDialog(getContext(), "State", "Please Select State", new DialogButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }), null);
        } else if (!state.isEnabled() && city.isEnabled() && !isValidText(city)) {
            city.setError("Invalid City");
        }
        else
            submit();

    }

    /**
     * A country must be selected. With position 0 the index becomes -1 and the list lookup throws.
     */
    public int getSelectedCountryID( ){

       return allCountries.get(country.getSelectedItemPosition()-1).getID();
    }
    /**
     * Needs a real country and state selected and that country's states cached. Both positions are
     * shifted back one for the placeholder.
     */
    public int getSelectedStateID( ) {
        return allStates.get(allCountries.get(country.getSelectedItemPosition() - 1).getID()).get(state.getSelectedItemPosition() - 1).getID();
    }
    private void submit(){
       obj=new JSONObject();
        dialog = new ProgressDialog(getContext());
        dialog.setTitle("Submitting");
        dialog.setView(new ProgressBar(getContext()));
        dialog.show();
        // The literal text "null" marks an unused state or city in obj, and sID is sent to the
        // server in the same form.
        String sID = "null", stateName="null";
        int cID = allCountries.get(country.getSelectedItemPosition() - 1).getID();
        String countryName=allCountries.get(country.getSelectedItemPosition() - 1).getName();
        String cityName="null";
        String stateText="";
        // Visibility decides the mode: a visible state spinner fills the state ID, name and text
        // and leaves the city as "null"; otherwise the city text is used.
        if (state.getVisibility() == View.VISIBLE)
        {
            // Uses the cached list for the selected country and turns the numeric ID into text for
            // the request.
            sID = allStates.get(cID).get(state.getSelectedItemPosition() - 1).getID()+"";
             stateName=allStates.get(cID).get(state.getSelectedItemPosition() - 1).getName();
            stateText=state.getSelectedItem().toString();
        }
        else
            cityName=city.getText().toString();
        // obj mirrors the submitted address under the ship* keys and is read later through getObj.
        try {
            obj.put("shipfirstname", firstName.getText().toString());
            obj.put("shiplastname", lastName.getText().toString());
            obj.put("shipcompany", company.getText().toString());
            obj.put("shipcity", cityName);
            obj.put("shipphone", mobile.getText().toString());
            obj.put("shipcountryid", cID);
            obj.put("shipcountry", countryName);
            obj.put("shipstateid", sID);
            obj.put("shipstate", stateName);
            obj.put("shipaddress1", address.getText().toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }

       if(addressModel==null) {
           // The REST call takes address twice and the raw city text, not cityName. Any callback
           // comes back to this class's success/failure.
           RestClient.get().addAddress(Constant.user.getCustomerID(),firstName.getText().toString(),lastName.getText().toString(),company.getText().toString(),address.getText().toString(),address.getText().toString(),city.getText().toString(),stateText,country.getSelectedItem().toString(),"",mobile.getText().toString(),sID,cID,"",this);
       }
       else{
           // Edit mode sends the existing address ID in front of the same fields as the add
           // request.
           RestClient.get().updateAddress(addressModel.getID(), Constant.user.getCustomerID(), firstName.getText().toString(),lastName.getText().toString(), company.getText().toString(), address.getText().toString(), address.getText().toString(),city.getText().toString(),stateText,country.getSelectedItem().toString(),"",mobile.getText().toString(),sID,cID,"",this);
       }
    }
    private boolean isValidText(EditText editText) {
        return !editText.getText().toString().trim().equalsIgnoreCase("");
    }
    @Override
    public void success(JsonElement jsonElement, Response response) {
        dialog.dismiss();
        try {
            JSONObject reply = new JSONObject(jsonElement.toString());
            // The reply must have a "message" equal to "success", ignoring case. A missing key
            // makes getString throw, which leads to the same failure alert.
            if (!reply.getString("message").equalsIgnoreCase("success"))
                throw new Exception();
            else {
                // Add mode takes the new ID from the reply, and edit mode keeps the existing one,
                // so obj always ends with the saved address's shipid.
                if(addressModel==null)
                    this.obj.put("shipid", reply.getInt("shipid"));
                else
                this.obj.put("shipid",addressModel.getID());
                CommonHelper.showDialog(getContext(), "Address", "Submit Successfully", new DialogButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The form closes before the callback runs, so the callback sees the
                        // address already saved.
                        AddressFormDialog.this.dismiss();
                        if(callbackInterface!=null)
                            callbackInterface.callback();
                    }
                }), null);
            }
        }
        catch (Exception ex){
            // On failure the form stays open with its values, so the user can submit again.
            CommonHelper.showDialog(getContext(), "Address", "Unable to Submit...", new DialogButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }), null);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        dialog.dismiss();
        CommonHelper.showDialog(getContext(), "Address", "Unable to Submit...", new DialogButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }), null);
    }
    /**
     * Returns null before the first submit, and contains shipid only after a successful reply.
     */
    public JSONObject getObj(){
        return obj;

    }
}
