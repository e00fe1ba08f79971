/*
 * Fetches the list of societies from the server and shows it in a spinner; picking one starts
 * RegisterActivity_1 with the source, the name and that society's id. onViewCreated binds the
 * spinner, starts the fetch and reads source and name from the arguments. The fetch callback fills
 * the spinner and installs the selection listener. A not-listed button instead pushes
 * GuestPasswordFragment, which registers without a society.
 */
package com.taldadex.android.login_registration_forgotpw.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldadex.android.R;
import com.taldadex.android.login_registration_forgotpw.RegisterActivity_1;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import module.bin.SocietyDetail;
import module.blu.AppUtility;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;
import module.utils.UIUtils;

import org.json.JSONObject;
import module.blu.ServerHelper;

public class SelectSocietyFragment extends Fragment {

	@BindView(R.id.spinner_society) Spinner societySpinner;

	/**
	 * Filled from the server reply; spinner position p maps to entry p - 1 because position 0 is
	 * the placeholder.
	 */
	private List<SocietyDetail> societyList;

	private static final String EXTRAT_SOURCE = "source";

	private static final String EXTRAT_NAME = "name";

	private String mSource, mName;

	public static SelectSocietyFragment newInstance(String source, String name) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRAT_SOURCE, source);
		bundle.putString(EXTRAT_NAME, name);
		SelectSocietyFragment f = new SelectSocietyFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_society, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		// The selection listener reads mSource and mName only when the user picks an item, and by
		// then the lines below have set them.
		processGetSocietyList();
		final Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey(EXTRAT_SOURCE)) {
			mSource = arguments.getString(EXTRAT_SOURCE);
		}
		if (arguments != null && arguments.containsKey(EXTRAT_NAME)) {
			mName = arguments.getString(EXTRAT_NAME);
		}
	}

	private void processGetSocietyList() {

		// When offline, no request is sent and the spinner gets no adapter, so nothing can be
		// picked.
		if (!AppUtility.isOnline(getContext())) {
			return;
		}

		String url;
		url = ServerHelper.GET_SOCIETY_LIST;

		OtherService service = OtherService.getInstance(getActivity());
		service.getStringArray("", url, new RequestCallBack() {

			public void onSuccess(Object result) {
				JSONObject jsonObject;
				if (result != null) {
					try {
						jsonObject = (JSONObject) result;
						LogUtil.debug("SocietyList: " + jsonObject.toString());

						Type listType = new TypeToken<ArrayList<SocietyDetail>>() {}.getType();
						// Parses the "data" member as an array of SocietyDetail; a missing member
						// or a bad shape throws into the catch below and leaves the spinner empty.
						societyList = new Gson().fromJson(jsonObject.get("data").toString(), listType);

						// first entry is a placeholder, so societies start at index 1
						String[] simpleDropListString = new String[societyList.size() + 1];
						simpleDropListString[0] = "--Select--";
						for (int i = 0; i < societyList.size(); i++) {
							simpleDropListString[i + 1] = societyList.get(i).name;
						}

						ArrayAdapter<String> creditSpinnerArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, simpleDropListString);
						societySpinner.setAdapter(creditSpinnerArrayAdapter);

						societySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
								// Setting the adapter selects the placeholder at position 0, which
								// fires this callback; skipping i == 0 keeps that from starting
								// registration. Example: picking position 3 sends the id of
								// societyList entry 2.
								if (i > 0) {
									startActivity(RegisterActivity_1.createIntent(getContext(), mSource, mName, societyList.get(i - 1)._id.$id));
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> adapterView) {

							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@OnClick(R.id.btn_society_not_listed) public void onClick() {
		// GuestPasswordFragment needs an IRegisterGuest host, so it is shown only for such hosts;
		// its arguments go in (name, source) order.
		if (getActivity() instanceof IRegisterGuest) {
			UIUtils.pushFragment(getFragmentManager(), R.id.fl_container, GuestPasswordFragment.newInstance(mName, mSource), true, false, "guest_password", UIUtils.AnimType.DEFAULT);
		}
	}
}
