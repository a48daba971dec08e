/*
 * Lets the user pick a nearby TV or cast device through Connect SDK, connect and pair with it, and
 * hand the connected device to the control fragment in R.id.content along with the stream url,
 * title and logo from the launching intent. onCreate reads the extras, builds the dialogs, starts
 * device discovery and adds the control fragment. The toolbar's connect item opens the picker when
 * no device is held, or a stop-cast confirmation when one is. The shared device field is set when
 * a device is picked and cleared on stop, on connection failure and on disconnect, while
 * deviceListener reacts to pairing prompts, readiness and disconnection. initDialogs must run
 * before any listener callback, because those callbacks show or dismiss the dialogs it creates.
 */
package com.ixleto.latinowebtv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.cast.CastControlFragment;
import com.ixleto.latinowebtv.cast.BaseCastControlFragment;
import com.ixleto.latinowebtv.span.AppUtils;

import java.util.List;

public class CastActivity extends AppCompatActivity {

    Toolbar toolbar;
    String url;
    String title;
    String logo;

    /**
     * The device currently picked, or null when there is none; showStopCastDialog checks this to
     * choose between the stop confirmation and the picker.
     */
    ConnectableDevice device;
    DevicePicker devicePicker;
    /**
     * Set in onCreateOptionsMenu; its title shows the picked device's friendly name, or "Connect"
     * after a stop or disconnect.
     */
    MenuItem connectMenuItem;
    AlertDialog pickerDialog;
    AlertDialog pairingDialog;
    AlertDialog pairingCodeDialog;


    /**
     * Builds the picker, the confirm-on-TV dialog and the pairing-code dialog once, so the
     * listener can show or dismiss them later according to the pairing type.
     */
    private void initDialogs() {
        devicePicker = new DevicePicker(this);
        pickerDialog = devicePicker.getPickerDialog("Dispositivos", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is added before connect() so that the pairing, ready and failure
                // callbacks for this connection reach deviceListener.
                device = (ConnectableDevice) parent.getItemAtPosition(position);
                device.addListener(deviceListener);
                device.setPairingType(null);
                device.connect();

                // The connect item is renamed to the device right away, before the connection
                // completes.
                connectMenuItem.setTitle(device.getFriendlyName());
                devicePicker.pickDevice(device);
            }
        });

        // Shown for FIRST_SCREEN pairing, where the user confirms on the TV; "Listo" only closes
        // the dialog, while cancelling ends the picker and offers to stop the cast.
        pairingDialog = new AlertDialog.Builder(this)
                .setTitle("Vincular con TV")
                .setMessage("Por favor confirmar la conexión en su TV")
                .setPositiveButton("Listo", null)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        devicePicker.cancelPicker();
                        // The picked device is still held at this point, so this call shows the
                        // stop confirmation rather than the picker.
                        showStopCastDialog();
                    }
                })
                .create();


        // A single text field is reused each time the pairing-code dialog is shown, so it keeps
        // whatever code was typed last.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        pairingCodeDialog = new AlertDialog.Builder(this)
                .setTitle("Ingresar código de vinculación")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guards against the device having been cleared, for example by a failed
                        // connection, while the dialog was open; the typed code is trimmed before
                        // it is sent.
                        if (device != null) {
                            String value = input.getText().toString().trim();
                            device.sendPairingKey(value);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        devicePicker.cancelPicker();
                        showStopCastDialog();
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                })
                .create();
    }

    /**
     * Acts as the connect item's toggle: with a device held it asks whether to stop casting,
     * otherwise it opens the device picker. Nothing is shown once the activity is finishing.
     */
    public void showStopCastDialog() {
        if (!this.isFinishing()) {
            if (device != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("¿Está seguro de que desea detener la transmisión?");
                builder.setMessage("El contenido dejará de reproducir en su dispositivo.")
                        .setCancelable(false)
                        .setPositiveButton("Detener", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Only a connected device is disconnected, but the title reset,
                                // listener removal and clearing of the field run in every case.
                                if (device.isConnected()) {

                                    device.disconnect();
                                }
                                connectMenuItem.setTitle("Connect");
                                device.removeListener(deviceListener);
                                device = null;

                                // The fragment receives null values so that it no longer points at
                                // the stopped device.
                                BaseCastControlFragment controlFragment = (BaseCastControlFragment) getSupportFragmentManager().findFragmentById(R.id.content);
                                if (controlFragment != null) {
                                    controlFragment.setDevice(null, null, null, null);
                                }

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();

            } else {
                pickerDialog.show();
            }
        }
    }


    /**
     * Hands the held device and the intent's url, title and logo to the control fragment; it reads
     * the field this.device, not its argument.
     */
    void passDeviceToFragment(ConnectableDevice device) {
        BaseCastControlFragment controlFragment = (BaseCastControlFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (controlFragment != null) {
            controlFragment.setDevice(this.device, url, title, logo);
        }
    }

    /**
     * Runs on connection failure. It drops the listener before disconnecting and clears the field,
     * so the next tap on connect reopens the picker; nothing happens when either the argument or
     * the field is null.
     */
    void disconnectDevice(ConnectableDevice device) {
        if (device != null && this.device != null) {
            this.device.removeListener(deviceListener);
            this.device.disconnect();

            this.device = null;
        }
    }

    /**
     * Runs on disconnect. It closes any open pairing dialog and forgets the device without calling
     * disconnect(), and it expects this.device to be non-null.
     */
    void resetDevice(ConnectableDevice device) {
        if (pairingDialog.isShowing()) {
            pairingDialog.dismiss();
        }

        if (pairingCodeDialog.isShowing()) {
            pairingCodeDialog.dismiss();
        }

        this.device.removeListener(deviceListener);
        this.device = null;
    }

    /**
     * Callbacks for the held device; each one works on CastActivity.this.device rather than on its
     * device argument.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            // Example: a device reporting PIN_CODE or MIXED gets the code-entry dialog,
            // FIRST_SCREEN gets the confirm-on-TV dialog, and NONE or any other type shows
            // nothing.
            switch (pairingType) {
                case FIRST_SCREEN:
                    pairingDialog.show();
                    break;
                case PIN_CODE:
                case MIXED:
                    pairingCodeDialog.show();
                    break;
                case NONE:
                default:
                    break;
            }
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            disconnectDevice(CastActivity.this.device);
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {

            // Once the device is ready, pairing is over, so whichever pairing dialog is still open
            // is closed before the fragment gets the device.
            if (pairingDialog.isShowing()) {
                pairingDialog.dismiss();
            }

            if (pairingCodeDialog.isShowing()) {
                pairingCodeDialog.dismiss();
            }

            passDeviceToFragment(CastActivity.this.device);
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            // resetDevice clears the field, so the next connect tap reopens the picker; the
            // fragment's buttons are disabled until a device is passed again.
            resetDevice(CastActivity.this.device);
            connectMenuItem.setTitle("Connect");

            BaseCastControlFragment controlFragment = (BaseCastControlFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            if (controlFragment != null) {
                controlFragment.disableButtons();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cast);
        // The extras are kept in fields because passDeviceToFragment and the delayed task later
        // pass these same values on to the fragment.
        title = getIntent().getStringExtra("extra_title");
        url = getIntent().getStringExtra("extra_url");
        logo = getIntent().getStringExtra("extra_logo");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        initDialogs();

        // Discovery starts with pairing ON, which lets devices that need pairing raise
        // onPairingRequired; the picker lists whatever DiscoveryManager finds.
        DiscoveryManager.getInstance().registerDefaultDeviceTypes();
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        DiscoveryManager.getInstance().start();


        Fragment fragment;
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding again would stack a second one.
        if (savedInstanceState == null) {
            fragment = CastControlFragment.newInstance(logo);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .add(R.id.content, fragment).commit();
        }

        // One second after start, the user is either told to press play, with the fragment
        // receiving the device, or told to connect a device; when there is no url, nothing is
        // scheduled.
        if (url != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (device != null) {
                        AppUtils.showToast(CastActivity.this, "Pulsar en play para empezar a transmitir");
                        BaseCastControlFragment controlFragment = (BaseCastControlFragment) getSupportFragmentManager().findFragmentById(R.id.content);
                        if (controlFragment != null) {
                            controlFragment.setDevice(device, url, title, logo);
                        }
                    } else {
                        AppUtils.showToast(CastActivity.this, "Conecte su chromecast o tv para empezar a transmitir " + title);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cast, menu);
        // The first item of menu_cast is taken as the connect item whose title the other methods
        // change.
        connectMenuItem = menu.getItem(0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker is dismissed so that it does not outlive the destroyed window.
        if (pickerDialog != null) {
            pickerDialog.dismiss();
        }
        if (device != null) {
            // Removed first, so the disconnect does not call back into this destroyed activity.
            device.removeListener(deviceListener);
            device.disconnect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The connect item toggles between the picker and the stop dialog; every other item is
        // also reported as handled.
        if (id == R.id.action_connect) {
            showStopCastDialog();

            return true;
        }
        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
