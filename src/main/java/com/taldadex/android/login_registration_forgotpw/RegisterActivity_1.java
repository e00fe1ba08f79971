/*
 * Runs the first registration screen, which collects a resident's name, email, mobile, temporary
 * password and flat address. onCreate prefills fields from intent extras and requests the society
 * and state lists. Choosing a society loads its flats. Choosing a flat loads that flat's detail,
 * which fills and locks the address fields the server already knows and swaps the state text field
 * for a state spinner when the state is blank. Next validates every field, checks the temporary
 * password against the chosen flat, and on success starts RegisterVerifications with a
 * ParcelUserDetail carrying the returned unique key. The request callbacks all share the
 * society_id, flat_id and list fields.
 */
package com.taldadex.android.login_registration_forgotpw;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.Request;
import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import module.base.BaseActivity;
import module.bin.FlatDetail;
import module.bin.ParcelUserDetail;
import module.bin.ResidentDetail;
import module.bin.SocietyDetail;
import module.bin.State;
import module.blu.ParamUtils;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;
import module.validation.Validation;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class RegisterActivity_1 extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read by parseIntent; the EXTRA_MAIL_PHONE value is either an email or a
     * mobile number, and parseIntent decides which field it fills.
     */
    private static final String EXTRA_MAIL_PHONE = "extra_source";
    private static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_SOCIETY_ID = "extra_society_id";
    private ImageView ivBack;
    private Button btnNext;

    private EditText etTempPassword;
    private EditText etName;
    private EditText etEmail;
    private EditText etMobile;

    private EditText etAddress1;
    private EditText etAddress2;
    private EditText etState;
    private EditText etCity;
    private EditText etZip;
    private Spinner flatSpinner;
    private Spinner societySpinner;
    /**
     * Holds only the intent that launches RegisterVerifications after the temporary password is
     * accepted.
     */
    private Intent intent;
    /**
     * society_id may be preset from the intent and is overwritten on each society selection;
     * flat_id is set only when a flat is selected and is sent as the client id when the temporary
     * password is verified.
     */
    private String society_id,flat_id;
    /**
     * Indexed the same as the spinner entries built from it, so a spinner position maps directly
     * to an element here.
     */
    private List<SocietyDetail> societyList;
    private List<FlatDetail> flatList;
    /**
     * Rebuilt from each successful flat detail response.
     */
    private ResidentDetail residentDetail;
    /**
     * Visible only when the selected flat has no state; processVerifyTempPassword checks its
     * visibility to decide whether the state comes from the spinner or from etState.
     */
    private LinearLayout stateLayout;
    private Spinner stateSpinner;
    private List<State> stateList;


    /**
     * Builds the launch intent; source may be an email or a digits-only mobile number, and
     * societyId preselects a society once the list arrives.
     */
    public static Intent createIntent(Context context, String source,String name,String societyId) {
        Intent intent = new Intent(context, RegisterActivity_1.class) ;

        intent.putExtra(EXTRA_MAIL_PHONE ,source);
        intent.putExtra(EXTRA_NAME ,name);
        intent.putExtra(EXTRA_SOCIETY_ID ,societyId);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags are set before the layout is inflated.
        hideSystemUI();
        setContentView(R.layout.activity_register_1);
        // Views must be bound before parseIntent, which writes into the EditTexts.
        initViews();

        // society_id must be read before the society list response arrives so that the response
        // can preselect that society.
        parseIntent();


        // The two requests are independent and their responses may arrive in either order.
        processGetSocietyList();
        processGetStateList();

        btnNext.setOnClickListener(this);

        ivBack.setOnClickListener(this);
    }

    private void parseIntent() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            if(bundle.containsKey(EXTRA_MAIL_PHONE)){
                String source= bundle.getString(EXTRA_MAIL_PHONE);
                if(TextUtils.isDigitsOnly(source))
                    etMobile.setText(source);
                else
                    etEmail.setText(source);
            }

            if(bundle.containsKey(EXTRA_SOCIETY_ID)){
                society_id=bundle.getString(EXTRA_SOCIETY_ID);
            }

            if(bundle.containsKey(EXTRA_NAME)){
                String name= bundle.getString(EXTRA_NAME);
                etName.setText(name);
            }


        }
    }

    private void initViews() {
        ivBack = findViewById(R.id.register_1_iv_back);
        btnNext = findViewById(R.id.register_1_btn_next);

        etAddress1 = findViewById(R.id.register_1_et_address_1);
        etAddress2 = findViewById(R.id.register_1_et_address_2);
        etCity = findViewById(R.id.register_1_et_city);
        etZip = findViewById(R.id.register_1_et_zip);

        etName = findViewById(R.id.register_1_et_name);
        etEmail = findViewById(R.id.register_1_et_email);
        etMobile = findViewById(R.id.register_1_et_mobile);

        etTempPassword = findViewById(R.id.register_1_et_temp_password);

        etState = findViewById(R.id.register_1_et_state);

        societySpinner = findViewById(R.id.register_1_spinner_society);

        flatSpinner = findViewById(R.id.register_1_spinner_flat_no);
        stateSpinner = findViewById(R.id.register_1_spinner_state);
        stateLayout = findViewById(R.id.register_1_layout_state);

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id, since this activity is the listener for both the
        // back image and the Next button.
        switch (view.getId()) {
            case R.id.register_1_iv_back: {
                finish();
            }
            break;
            case R.id.register_1_btn_next: {
                // The temporary password is sent to the server only after every field passes
                // validation.
                if (checkValidation()) {
                    processVerifyTempPassword();

                }
                break;
            }

            default:
                break;
        }
    }

    private void processGetSocietyList() {
        // When offline, the method returns without a request or retry, so the society spinner
        // stays empty.
        if (!isOnline()) {
            return;
        }
        String url = ServerHelper.GET_SOCIETY_LIST;
        // The society list is requested with no query parameters.
        String params="";

        OtherService.getInstance(this).getStringArray(params, url, new RequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try {
                        JSONObject response =(JSONObject) result;
                        {
                            LogUtil.debug("SocietyList: " + response.toString());

                            Type type = new TypeToken<ArrayList<SocietyDetail>>() {}.getType();
                            // The "data" array of the response is deserialized by Gson into
                            // SocietyDetail objects.
                            societyList = new Gson().fromJson(response.get("data").toString(), type);
                            String[] societyNameList=new String[societyList.size()];
                            // A value of -1 means no society matched the preset id, so the spinner
                            // keeps its default first entry.
                            int selectedIndex=-1;
                            for(int i=0;i<societyList.size();i++){
                                societyNameList[i]=societyList.get(i).name;
                                if(society_id!=null && society_id.equals(societyList.get(i)._id.$id))
                                    selectedIndex=i;
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterActivity_1.this,
                                    R.layout.support_simple_spinner_dropdown_item, societyNameList);
                            societySpinner.setAdapter(adapter);
                            // An Android Spinner also reports its initial selection through this
                            // listener, so flats for the first or preselected society are
                            // requested without any user action.
                            societySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    society_id=societyList.get(i)._id.$id;
                                    // The address fields belonged to the previous society's flat,
                                    // so they are cleared until processGetFlatDetail fills them
                                    // for a new flat.
                                    etAddress1.setText("");
                                    etAddress2.setText("");
                                    etState.setText("");
                                    etCity.setText("");
                                    etZip.setText("");
                                    processGetFlatList(society_id);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // Selecting the preset society fires onItemSelected, which loads that
                            // society's flats.
                            if(selectedIndex!=-1)
                                societySpinner.setSelection(selectedIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    private void processGetFlatList(String society_id) {
        // Asks only for flats of this society whose status is "temp"; for society "s1" the query
        // is "?" + ParamUtils.parent + "=s1&" + ParamUtils.status + "[0]=temp".
        String params = "?" + ParamUtils.parent + "=" + society_id+"&"+ParamUtils.status+"[0]"+"="+"temp";
        if (!isOnline()) {
            return;
        }

        String url = ServerHelper.GET_FLAT_LIST;
        OtherService.getInstance(this).getStringArray(params, url, new RequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try {
                        JSONObject response =(JSONObject) result;
                        {
                            LogUtil.debug("FlatList: " + response.toString());

                            Type type = new TypeToken<ArrayList<FlatDetail>>() {}.getType();
                            // The response's "data" array becomes the list that backs the flat
                            // spinner.
                            flatList = new Gson().fromJson(response.get("data").toString(), type);
                            String[] flatNoList=new String[flatList.size()];
                            for(int i=0;i<flatList.size();i++){
                                flatNoList[i]=flatList.get(i).name;
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterActivity_1.this,
                                    R.layout.support_simple_spinner_dropdown_item, flatNoList);
                            flatSpinner.setAdapter(adapter);
                            // Each flat selection stores its id and fetches that flat's detail to
                            // fill the address fields.
                            flatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    flat_id=flatList.get(i)._id.$id;
                                    processGetFlatDetail(flat_id);

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    private void processGetFlatDetail(String flat_id) {
        if (!isOnline()) {
            return;
        }

        String url = ServerHelper.GET_FLAT_DETAIL;
        // The flat id is passed in the params argument of this GET call, rather than as a built
        // query string.
        OtherService.getInstance(this).getStringObject(Request.Method.GET, flat_id,url , new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    String status = jsonResponse.getString("status");
                    // A status other than "success" leaves the form unchanged and shows nothing to
                    // the user.
                    if (status.equalsIgnoreCase("success")) {
                        residentDetail=new ResidentDetail();
                        JSONObject data =(JSONObject) jsonResponse.get("data");
                        // getString throws a JSONException when a key is missing; that exception
                        // is caught below before any field on screen is changed.
                        residentDetail.address1=data.getString("address1");
                        residentDetail.address2=data.getString("address2");
                        residentDetail.city=data.getString("city");
                        residentDetail.state=data.getString("state");
                        residentDetail.pin=data.getString("pin");
                        residentDetail.status=data.getString("status");

                        // temp_detail is optional; when present, its name, email, mobile and
                        // temp_pass are copied into residentDetail.temp_detail.
                        if(data.has("temp_detail")){
                            residentDetail.temp_detail.name=data.getJSONObject("temp_detail").getString("name");
                            residentDetail.temp_detail.email=data.getJSONObject("temp_detail").getString("email");
                            residentDetail.temp_detail.mobile=data.getJSONObject("temp_detail").getString("mobile");
                            residentDetail.temp_detail.temp_pass=data.getJSONObject("temp_detail").getString("temp_pass");
                        }

                        // Each address field follows one rule: a non-blank server value is shown
                        // and locked, and a blank one is cleared and made editable. For example,
                        // an address1 of "  " trims to length 0, so the field is left empty and
                        // editable.
                        if(residentDetail.address1.trim().length()>0) {
                            etAddress1.setText(residentDetail.address1);
                            etAddress1.setEnabled(false);
                        }
                        else{
                            etAddress1.setText("");
                            etAddress1.setEnabled(true);
                        }
                        if(residentDetail.address2.trim().length()>0) {
                            etAddress2.setText(residentDetail.address2);
                            etAddress2.setEnabled(false);
                        }
                        else{
                            etAddress2.setText("");
                            etAddress2.setEnabled(true);
                        }

                        // Unlike the other fields, a blank state is not typed in; etState is
                        // hidden and the state spinner layout is shown so the user picks from the
                        // state list.
                        if(residentDetail.state.trim().length()>0) {
                            etState.setVisibility(View.VISIBLE);
                            etState.setText(residentDetail.state);
                            etState.setEnabled(false);
                            stateLayout.setVisibility(View.GONE);
                        }
                        else{
                            etState.setText("");
                            etState.setVisibility(View.GONE);
                            stateLayout.setVisibility(View.VISIBLE);
                        }

                        if(residentDetail.city.trim().length()>0){
                            etCity.setText(residentDetail.city);
                            etCity.setEnabled(false);
                        }
                        else{
                            etCity.setText("");
                            etCity.setEnabled(true);
                        }


                        if(residentDetail.pin.trim().length()>0) {
                            etZip.setText(residentDetail.pin);
                            etZip.setEnabled(false);
                        }
                        else{
                            etZip.setText("");
                            etZip.setEnabled(true);
                        }

                        // Name, email and mobile are overwritten only by non-blank temp_detail
                        // values, so values prefilled from the intent survive otherwise.
                        if(data.has("temp_detail")){
                            if(residentDetail.temp_detail.name.trim().length()>0)
                                etName.setText(residentDetail.temp_detail.name);
                            if(residentDetail.temp_detail.email.trim().length()>0)
                                etEmail.setText(residentDetail.temp_detail.email);
                            if(residentDetail.temp_detail.mobile.trim().length()>0)
                                etMobile.setText(residentDetail.temp_detail.mobile);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void processVerifyTempPassword() {
        if (!isOnline()) {
            return;
        }
        String url = ServerHelper.VERIFY_TEMP_PASSWORD;
        // The query is built from the selected flat_id and the typed temporary password.
        String params=getVerifyTempPasswordParams();

        OtherService.getInstance(this).getStringObject(params, url, new RequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject response =(JSONObject) result;
                    String status= response.getString("status");
                    if(status.equalsIgnoreCase("success")) {

                        JSONObject data=response.getJSONObject("data");
                        // The uniq_key returned by the server becomes the first field of the
                        // ParcelUserDetail passed to the next screen.
                        String uniqkey=data.getString("uniq_key");

                        // Fields are positional. The state comes from the spinner when its layout
                        // is shown; if that spinner has no items, getSelectedItem returns null and
                        // String.valueOf yields "null".
                        ParcelUserDetail parcelUserDetail=new ParcelUserDetail(
                                uniqkey,
                                flat_id,
                                society_id,
                                etName.getText().toString(),
                                etMobile.getText().toString(),
                                "",
                                etEmail.getText().toString(),
                                "",
                                etAddress1.getText().toString(),
                                stateLayout.getVisibility() == View.VISIBLE ? String.valueOf(stateSpinner.getSelectedItem()) : etState.getText().toString(),
                                etCity.getText().toString(),
                                etZip.getText().toString(),
                                "",
                                "",
                                "","");

                        // RegisterVerifications reads the detail under the "parcelUserDetail"
                        // extra key.
                        intent=new Intent(RegisterActivity_1.this,RegisterVerifications.class);
                        intent.putExtra("parcelUserDetail",parcelUserDetail);
                        startActivity(intent);

                    }
                } catch (JSONException e) {
                    // Parse failures are only printed, and the user stays on this screen without
                    // any message.
                    e.printStackTrace();
                }

            }
        });
    }

    private String getVerifyTempPasswordParams() {
        // For flat_id "f1" and password "abc", this returns "?" + ParamUtils.client_id + "=f1&" +
        // ParamUtils.temp_password + "=abc".
        return "?" + ParamUtils.client_id + "=" + flat_id + "&" +
                ParamUtils.temp_password + "=" + etTempPassword.getText().toString();
    }


    /**
     * Only fills the state spinner; no selection listener is set, because the chosen state is read
     * when the temporary password is verified.
     */
    private void processGetStateList() {
        if (!isOnline()) {
            return;
        }
        String url = ServerHelper.GET_STATE_LIST;
        OtherService.getInstance(this).getStringArray("", url, new RequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try {
                        JSONObject response =(JSONObject) result;
                        Type type = new TypeToken<ArrayList<State>>() {}.getType();
                        // The response's "data" array is deserialized into State objects whose
                        // names become the spinner entries.
                        stateList = new Gson().fromJson(response.get("data").toString(), type);
                        String[] stateNameList=new String[stateList.size()];
                        for(int i=0;i<stateList.size();i++){
                            stateNameList[i]=stateList.get(i).name;
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterActivity_1.this,
                                R.layout.support_simple_spinner_dropdown_item, stateNameList);
                        stateSpinner.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Every validator runs even after one fails, instead of stopping at the first failure; the
     * result is true only if all of them pass. The state field is not checked here.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(etAddress1)) ret = false;
        if (!Validation.hasText(etAddress2)) ret = false;
        if (!Validation.hasText(etCity)) ret = false;
        if (!Validation.hasText(etZip)) ret = false;
        if (!Validation.hasText(etName)) ret = false;
        if (!Validation.isEmailAddress(etEmail, true)) ret = false;
        if (!Validation.isPhoneNumber(etMobile, true)) ret = false;
        if (!Validation.hasText(etTempPassword)) ret = false;

        return ret;
    }

    // Hides the system bars and makes the window fullscreen.
    private void hideSystemUI(){

        // The system UI visibility flags used in the else branch were added in Jelly Bean, so
        // older versions fall back to the window fullscreen flag alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {

            // With IMMERSIVE rather than the sticky variant, a swipe brings the bars back, and
            // they stay visible because this method is called only from onCreate.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            // Hide the status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);

            // The window fullscreen flag is also set on newer versions, alongside the visibility
            // flags.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
