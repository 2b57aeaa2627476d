/*
 * Activates the app on a device. The user enters a registration key, which is sent with device and
 * build details; on success the returned company record is stored and the screen moves to login.
 * Settings can also be restored from the server by device id, either when the user taps restore or
 * on creation when restore is allowed and credentials or a device are remembered. The
 * silentRegister flag is set by the automatic path and cleared by manual actions, and it decides
 * whether a successful restore shows a toast. Both success paths end in goToLogin, which marks the
 * device registered and finishes this screen.
 */
package com.peltafen.sdriver.register;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.application.Application;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.general.ActivityNavigator;
import com.peltafen.sdriver.general.ScreenRoute;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;
import com.peltafen.widget.image.RecyclingImageView;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.CompanyInfo;
import unnamed.CompanyTable;
import unnamed.CredentialStore;
import unnamed.DebugUtils;
import unnamed.DialogBuilder;
import unnamed.LoadingDialogHelper;
import unnamed.LoginCacheHelper;
import unnamed.RegisterRequest;
import unnamed.RequestCallback;
import unnamed.RestoreRequest;
import unnamed.ThemeUtils;
import unnamed.ToastUtil;
import unnamed.UiUtils;

/**
 * Kich hoat app
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
    TextView.OnEditorActionListener {
  /**
   * Defaults to true when absent, but restore is offered only if a device id is also available.
   */
  public static final String EXTRA_IS_RESTORE = "IS_RESTORE";
  private ExtendedTextView alertText;
  private ImageEditTextLayout keyInput;
  private String deviceId, inputKey;
  /**
   * Set true by the automatic restore path and false by manual register or restore;
   * RestoreCallback reads it to skip the success toast.
   */
  private boolean silentRegister;

  private void showAlert(int formatId) {
    alertText.setVisibility(View.VISIBLE);
    alertText.setText(formatId);
  }

  /**
   * Does nothing unless restore is allowed and the AUTO_REGISTER boolean resource is true.
   * Remembered credentials or a remembered device trigger the same silent restore.
   */
  protected void tryAutoRegister(boolean isRestore) {
    if (isRestore) {
      if (getBooleanRes(R.bool.AUTO_REGISTER)) {
        silentRegister = false;
        if (CredentialStore.isRemembered(this)) {
          silentRegister = true;
          restoreAccount();
        } else if (LoginCacheHelper.hasRememberedDevice(this)) {
          silentRegister = true;
          restoreAccount();
        }
      }
    }
  }

  /**
   * Returns true once the request is started and false when offline or the key is empty. The
   * outcome arrives later through onError or onRegisterResult.
   */
  protected boolean submitRegister() {
    silentRegister = false;
    if (!checkNetworkOrNotify()) {
      return false;
    }
    // Kept in a field because onRegisterResult saves it as the company's licence key after the
    // server replies.
    inputKey = keyInput.getText();
    if (inputKey.isEmpty()) {
      showAlert(R.string.register_alert_empty);
      return false;
    }
    RegisterRequest.DeviceInfo info = new RegisterRequest.DeviceInfo();
    info.registerKey = inputKey;
    info.deviceId = UiUtils.getDeviceId(this);
    info.model = Build.MODEL;
    info.manufacturer = Build.MANUFACTURER;
    info.osVersion = Build.VERSION.RELEASE;
    info.device = Build.DEVICE;
    // The flavor id is narrowed to a byte, so only its low eight bits are sent.
    info.appType = (byte) getAppFlavor().getId();
    TelephonyManager telepManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    info.networkOperator = telepManager.getNetworkOperatorName();
    // dang ky tai khoan
    new RegisterRequest()
        .showProgress(true, this)
        .setProgressMessage(getString(R.string.register_alert_wait))
        .withParams(info)
        .onError((code, response) -> {
          // This one error code offers a restart dialog; every other error shows only the inline
          // alert.
          if (code == 2147483638) {
            new DialogBuilder.Builder()
                .setMessage(R.string.register_alert_server_false)
                .setPositiveText(R.string.btn_restart)
                .setPositiveListener(v -> restartApp())
                .show(this);
          } else {
            showAlert(R.string.register_alert_server_false);
          }
        }).onSuccess(this::onRegisterResult);
    return true;
  }

  /***
   * Lay lai thiet lap cho app theo ma thiet bi
   */
  public void restoreAccount() {
    if (!checkNetworkOrNotify()) {
      return;
    }
    LoadingDialogHelper.showLoading(this, R.string.register_alert_wait);
    RestoreRequest mRequest = new RestoreRequest(new RestoreCallback());
    mRequest.execute((Application) getApplication(), deviceId);
  }

  /**
   * Chuyen sang man hinh dang nhap
   */
  public void goToLogin() {
    // Sets the registered and remembered flags that tryAutoRegister checks on later visits to this
    // screen. CLEAR_TOP reuses a login activity already in the task and clears those above it, and
    // finish closes this screen.
    AppPreferences.setRegisterDevice(true);
    CredentialStore.setRemembered(this, true);
    Intent openLogin = new Intent(this, ScreenRoute.LOGIN.getActivityClass());
    openLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(openLogin);
    finish();
  }

  /**
   * On success, the server's company details and the entered key are saved as a CompanyInfo row.
   * An insert result of -1 means the row was not stored, so the user stays here with an alert
   * instead of going to login.
   */
  public void onRegisterResult(RegisterRequest.RegisterResult result) {
    if (result.success) {
      CompanyInfo companyInfo = new CompanyInfo();
      companyInfo.driverId = result.driverId;
      companyInfo.name = result.companyName;
      companyInfo.licenceKey = inputKey;
      companyInfo.driverName = result.driverName;
      companyInfo.id = result.companyId;
      companyInfo.code = result.companyCode;
      companyInfo.xnCode = result.xnCode;

      if (CompanyTable.insertCompany(getApplicationContext(), companyInfo) == -1) {
        showAlert(R.string.register_alert_not_insert_company);
      } else {
        goToLogin();
      }
    } else {
      showAlert(R.string.register_alert_false);
    }
  }

  public void setupLogo() {
    // On phones the logo is forced to a square of the login_logo dimension; on tablets the
    // layout's own size stays.
    ImageView logoImageView = (RecyclingImageView) findViewById(R.id.register_logo);

    if (!isTablet()) {
      int logoHeight = getDimensionPixel(R.dimen.login_logo);
      logoImageView.setLayoutParams(
          new LinearLayout.LayoutParams(logoHeight, logoHeight));
    }
  }

  /***********************************************************************************************
   * EVENTS
   **********************************************************************************************/

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.register_btn) {
      submitRegister();
    } else if (viewId == R.id.restore_register_btn) {
      silentRegister = false;
      restoreAccount();
    }
  }

  /**
   * Maps restore response ids to outcomes: 1 goes to login, 2, 3 and 4 show different alerts, and
   * any other id only hides the loading dialog.
   */
  public class RestoreCallback implements RequestCallback {

    @Override
    public <T> void onResult(int responseId, T object) {
      LoadingDialogHelper.hideLoading(RegisterActivity.this);
      switch (responseId) {
        case 4:
          showAlert(R.string.register_alert_not_insert_company);
          break;
        case 2:
          showAlert(R.string.register_alert_server_false);
          break;
        case 3:
          showAlert(R.string.register_restore_alert_false);
          break;
        case 1:
          if (!silentRegister) {
            ToastUtil.showToastNoBackground(RegisterActivity.this, R.string.register_restore_alert_success);
          }
          goToLogin();
          break;
        default:
      }
    }

  }

  /***********************************************************************************************
   * Override methods
   **********************************************************************************************/

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int statusBarColor = ThemeUtils.resolveColor(this, R.attr.register_bg, R.color.toolbar_header_color);
    setStatusBarColor2(statusBarColor);

    setContentView(R.layout.register_activity);
    setupLogo();

    keyInput = findViewById(R.id.register_key);
    keyInput.addTextWatcher(this);
    keyInput.setEditorActionListener(this);
    keyInput.getEditText().clearFocus();
    keyInput.setTextColor(ContextCompat.getColor(this, R.color.register_hint_text));

    findViewById(R.id.register_btn).setOnClickListener(this);
    View restoreButton = findViewById(R.id.restore_register_btn);
    restoreButton.setOnClickListener(this);

    deviceId = UiUtils.getDeviceId(this);
    // When restore is not allowed, the button is hidden and stored credentials are cleared, and
    // tryAutoRegister below then does nothing.
    boolean isRestore = getIntent().getBooleanExtra(EXTRA_IS_RESTORE, true) && !TextUtils.isEmpty(deviceId);
    if (isRestore) {
      restoreButton.setVisibility(View.VISIBLE);
    } else {
      restoreButton.setVisibility(View.GONE);
      CredentialStore.getPrefs(this).clear();
    }
    alertText = findViewById(R.id.register_btn_alert);
    final TextView aboutVersionBtn = (ExtendedTextView) findViewById(R.id.about_vesion);
    aboutVersionBtn.setText(getString(R.string.about_version, UiUtils.getVersionName(this)));
    aboutVersionBtn.setOnClickListener(v -> ActivityNavigator.openDeveloperGuarded(this));

    // When the app reports ready, the debug host label is shown if the layout has it, and the key
    // field is prefilled.
    if (isAppReady()) {
      // show server ip for debugging
      ExtendedTextView devShowIp = findViewById(R.id.debug_show_ip);
      if (devShowIp != null) {
        devShowIp.setVisibility(View.VISIBLE);
        devShowIp.setText(DebugUtils.getTcpHost());
      }

      keyInput.setText("300000000");
    }

    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    );
    // Called last, so deviceId and the views that restoreAccount and showAlert rely on are already
    // set.
    tryAutoRegister(isRestore);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the GO action submits. Returning submitRegister's result marks the action handled only
    // when a request actually started.
    if (actionId == EditorInfo.IME_ACTION_GO) {
      return submitRegister();
    }
    return false;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Hides any alert, including server alerts, as soon as the field has text, and shows the
    // empty-key alert when the field is cleared.
    if (!keyInput.getText().isEmpty()) {
      alertText.setVisibility(View.GONE);
    } else {
      showAlert(R.string.register_alert_empty);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

}
