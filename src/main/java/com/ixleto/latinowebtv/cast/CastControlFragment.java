/*
 * Drives media playback on a Connect SDK device: enableButtons launches the current channel,
 * launchMedia keeps the returned session and MediaControl, and showControls enables whichever
 * buttons the device supports. A Timer polls position every second, and duration while unknown,
 * feeding listeners that update the seek bar and time labels; seeking, pausing and play-state
 * events stop and restart it. mediaLaunched and stopped carry playback state between enableButtons
 * calls, while three static flags are shared across instances. An interstitial ad is loaded with
 * the view, reloaded after failure or close, and shown after a launch and when buttons are
 * disabled.
 */
package com.ixleto.latinowebtv.cast;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixleto.latinowebtv.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CastControlFragment extends BaseCastControlFragment {

	/**
	 * Static, so these flags are shared by every instance and outlive any one fragment;
	 * newInstance resets all three to false.
	 */
	public static boolean isTracking;
	public static boolean isSeekPending;
 	public static boolean isReady;

    public Button playButton;
    public Button pauseButton;
    public Button stopButton;
    public Button rewindButton;
    public Button fastForwardButton;
    public Button closeButton;

    public TextView positionView;
    public TextView durationView;
    public SeekBar seekBar;
    public SeekBar volumeSeekBar;
    public TextView infoView;
    private ImageView logoView;
    public Handler handler;
	InterstitialAd interstitialAd;
	Typeface typeface;

	private Timer updateTimer;
    public final int updateIntervalMs = (int) TimeUnit.SECONDS.toMillis(1);
    String logoUrl;

    /**
     * Media length in milliseconds; a value of 0 or less means unknown, which keeps the timer
     * asking the device for it.
     */
    public long duration;

    /**
     * stopped turns true after a successful stop, mediaLaunched after a successful launch;
     * enableButtons reads both to decide which controls to restore.
     */
    boolean stopped = false;
    boolean mediaLaunched = false;

    public LaunchSession launchSession;
    private MediaControl mediaControl = null;

    private PlaylistControl playlistControl = null;

	/**
	 * The logo URL travels in the arguments bundle under "logo" so it survives fragment
	 * recreation; onCreateView reads it back.
	 */
	public static CastControlFragment newInstance(String logoUrl) {
		CastControlFragment fragment = new CastControlFragment();
		Bundle args = new Bundle();
		args.putString("logo", logoUrl);
		fragment.setArguments(args);
		isTracking = false;
		isSeekPending = false;
		isReady = false;

		return fragment;
	}

    /**
     * Splits milliseconds into hours, minutes and seconds: 3725000 ms gives 3725 s, 1 hour,
     * remainder 125, so "1:02:05", while 65000 ms gives "1:05". Locale.US keeps the digits ASCII
     * in any locale.
     */
    private String formatTime(long timeMilli) {
        int totalSeconds = (int) (timeMilli / 1000);
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%d:%02d", minutes, seconds);
        }
    }

    private void launchMedia() {
        MediaInfo mediaInfo = new MediaInfo.Builder(getChannelName(), "application/x-mpegURL")
                .setTitle(getChannelLogo())
                .setDescription(getActivity().getString(R.string.app_name))
                .setIcon(getChannelUrl())
                .build();
        getMediaPlayer().playMedia(mediaInfo,
                false,
                new MediaPlayer.LaunchListener() {

                    @Override
                    public void onError(ServiceCommandError error) {
                        resetPlayback();
                    }

                    @Override
                    public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                        // Every later command goes through these controllers; until this runs
                        // mediaControl is null and the click listeners do nothing.
                        launchSession = object.launchSession;
                        mediaControl = object.mediaControl;
                        playlistControl = object.playlistControl;

                        // Clears any leftover timer before showControls, which either subscribes
                        // to play state or starts a fresh timer.
                        stopPositionTimer();
                        showControls();
                        mediaLaunched = true;
						if (interstitialAd.isLoaded()) interstitialAd.show();
                    }
                });
    }

    /**
     * Acts only while a session exists, so a second error after a reset changes nothing.
     */
    private void resetPlayback() {
        if (launchSession != null) {
            launchSession = null;
            stopPositionTimer();
            disableControls();
            stopped = false;
            mediaLaunched = false;
        }
    }

    private void startPositionTimer() {
        // Cancelling the old timer first keeps a single polling task; scheduling without it would
        // double the device requests.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }

        updateTimer = new Timer();
        // Runs at once (delay 0) and then every updateIntervalMs on the Timer's own thread.
        updateTimer.schedule( new TimerTask() {

            @Override
            public void run() {
				Log.d("LG","Updating information");
				if (mediaControl != null && getDevice() != null && getDevice().hasCapability(MediaControl.Position)) {
					mediaControl.getPosition(positionListener);
				}
                // Duration is polled only when the device can report it, can't push play-state
                // changes, and the value is still unknown; once durationListener stores a positive
                // value, polling for it stops.
                if ( mediaControl != null &&
						getDevice() != null &&
						getDevice().hasCapability(MediaControl.Duration) &&
						!getDevice().hasCapability(MediaControl.PlayState_Subscribe)) {

                    if (duration <= 0) {
                        mediaControl.getDuration(durationListener);
                    }
                }
            }
        }, 0, updateIntervalMs);
    }

    private void stopPositionTimer() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

	public void loadAd() {

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

    protected void seekTo(long position) {
        if (mediaControl != null && getDevice().hasCapability(MediaControl.Seek)) {
            // Raised while the seek request is in flight; both outcomes clear it and restart the
            // timer that onStartTrackingTouch stopped.
            isSeekPending = true;
			mediaControl.seek(position, new ResponseListener<Object>() {

				@Override
				public void onSuccess(Object response) {
					Log.d("LG", "Success on Seeking");
					isSeekPending = false;
					startPositionTimer();
				}

				@Override
				public void onError(ServiceCommandError error) {
					Log.w("Connect SDK", "Unable to seek: " + error.getCode());
					isSeekPending = false;
					startPositionTimer();
				}
			});
        }
    }
	@Override
	public void setDevice(ConnectableDevice device, String title, String logo, String url) {
		super.setDevice(device, title, logo, url);

        // A null device means disconnection: polling stops and both controllers are dropped so the
        // listeners no longer send commands.
        if (device == null) {
            stopPositionTimer();
            mediaControl = null;
            playlistControl = null;
        }
	}

    @Override
    public void enableButtons() {
        // Marks duration unknown so the next poll or durationListener call fetches it for the new
        // media.
        duration = -1;

        if (getDevice().hasCapability(MediaPlayer.Play_Video)) {
            launchMedia();
        }

        volumeSeekBar.setEnabled(getDevice().hasCapability(VolumeControl.Volume_Set));
        volumeSeekBar.setOnSeekBarChangeListener(volumeBarListener);

        if (getDevice().hasCapability(VolumeControl.Volume_Get)) {
            getVolumeControl().getVolume(volumeListener);
        }
        if (getDevice().hasCapability(VolumeControl.Volume_Subscribe)) {
            getVolumeControl().subscribeVolume(volumeListener);
        }

        if (getDevice().hasCapability(MediaPlayer.MediaInfo_Subscribe)) {
            getMediaPlayer().subscribeMediaInfo(mediaInfoListener);
        }

		// Controls are disabled unless both flags are true; then mediaLaunched restores the full
		// set, or, if only stopped is true, only the close button is re-enabled. After
		// stopClickListener succeeds (mediaLaunched false, stopped true), that second path
		// applies.
		if (!mediaLaunched || !stopped)
			disableControls();
		if (mediaLaunched){
			showControls();
		}
        else if (stopped) {
            closeButton.setEnabled(true);
            closeButton.setOnClickListener(closeClickListener);
            stopPositionTimer();
        }

    }

    @Override
    public void disableButtons() {
		seekBar.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        volumeSeekBar.setOnSeekBarChangeListener(null);
        positionView.setEnabled(false);
        durationView.setEnabled(false);
        infoView.setText(""); //empty it
		// Shown only when already loaded; otherwise nothing happens here.
		if (interstitialAd.isLoaded()) interstitialAd.show();
        super.disableButtons();
    }

    /**
     * Each button is enabled per device capability and given its listener; resetControls removes
     * both.
     */
    public void showControls() {
        playButton.setEnabled(getDevice().hasCapability(MediaControl.Play));
        pauseButton.setEnabled(getDevice().hasCapability(MediaControl.Pause));
        stopButton.setEnabled(getDevice().hasCapability(MediaControl.Stop));
        rewindButton.setEnabled(getDevice().hasCapability(MediaControl.Rewind));

        fastForwardButton.setEnabled(getDevice().hasCapability(MediaControl.FastForward));
        seekBar.setEnabled(getDevice().hasCapability(MediaControl.Seek));
        closeButton.setEnabled(getDevice().hasCapability(MediaPlayer.Close));

        fastForwardButton.setOnClickListener(fastForwardClickListener);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        rewindButton.setOnClickListener(rewindClickListener);
        stopButton.setOnClickListener(stopClickListener);
        playButton.setOnClickListener(playClickListener);
        pauseButton.setOnClickListener(pauseClickListener);
        playButton.setOnClickListener(playClickListener);
        closeButton.setOnClickListener(closeClickListener);

        // On a fresh launch with play-state subscription, playStateListener starts the timer when
        // playback begins; otherwise duration is requested once and polling starts at once.
        if (getDevice().hasCapability(MediaControl.PlayState_Subscribe) && !mediaLaunched) {
            mediaControl.subscribePlayState(playStateListener);
        } else {
            if (mediaControl != null)
                mediaControl.getDuration(durationListener);

            startPositionTimer();
        }
    }

    /**
     * Differs from resetControls only in also disabling close; stopClickListener calls
     * resetControls so close stays usable after a stop.
     */
    public void disableControls() {
        closeButton.setEnabled(false);
        closeButton.setOnClickListener(null);

        resetControls();
    }

    public void resetControls() {
        playButton.setEnabled(false);
        playButton.setOnClickListener(null);

        pauseButton.setEnabled(false);
        pauseButton.setOnClickListener(null);

        stopButton.setEnabled(false);
        stopButton.setOnClickListener(null);

        rewindButton.setEnabled(false);
        rewindButton.setOnClickListener(null);

        fastForwardButton.setEnabled(false);
        fastForwardButton.setOnClickListener(null);

        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(0);

        // Placeholder text until positionListener and durationListener write real values.
        positionView.setText("--:--:--");
        durationView.setText("--:--:--");

        duration = -1;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps this instance, with its session, timer and flags, across configuration changes.
		setRetainInstance(true);

		View rootView = inflater.inflate(R.layout.fragment_cast, container, false);

		if (getArguments() != null) {
			logoUrl = getArguments().getString("logo");
		}

		playButton = (Button) rootView.findViewById(R.id.playButton);
        pauseButton = (Button) rootView.findViewById(R.id.pauseButton);
        stopButton = (Button) rootView.findViewById(R.id.stopButton);
        rewindButton = (Button) rootView.findViewById(R.id.rewindButton);
        fastForwardButton = (Button) rootView.findViewById(R.id.fastForwardButton);
		closeButton = (Button) rootView.findViewById(R.id.closeButton);

		logoView = (ImageView) rootView.findViewById(R.id.logo);

        positionView = (TextView) rootView.findViewById(R.id.stream_position);
        durationView = (TextView) rootView.findViewById(R.id.stream_duration);
        infoView = (TextView) rootView.findViewById(R.id.mediaInfo_textView);
        seekBar = (SeekBar) rootView.findViewById(R.id.stream_seek_bar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.volume_seek_bar);

		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Bold.otf");
		infoView.setTypeface(typeface);

		// buttons is a field inherited from BaseCastControlFragment.
		buttons = new Button[]{
				playButton,
                pauseButton,
                stopButton,
                rewindButton,
                fastForwardButton,
				closeButton
		};

        handler = new Handler();

		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Reloading after a failure and after each close keeps an ad ready for the next show call.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				loadAd();
			}

			@Override
			public void onAdClosed() {
				loadAd();
			}

		});

		loadAd();

		// Glide runs only for a non-empty URL.
		if (logoUrl != null && !TextUtils.isEmpty(logoUrl) )
			Glide.with(getActivity())
					.load(logoUrl).into(logoView);

        return rootView;
	}

	@Override
	public void onPause() {
		// Polling stops while paused; onResume restarts it only if media was launched.
		stopPositionTimer();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mediaLaunched) {
			startPositionTimer();
		}
	}

	public VolumeControl.VolumeListener volumeListener = new VolumeControl.VolumeListener() {

        @Override
        public void onSuccess(Float object) {
            updateVolume(object);
        }

        @Override
        public void onError(ServiceCommandError error) {
            Log.d("LG", "Error getting Volume: " + error);
        }

        public void updateVolume(Float volume) {
			// Device volume is a 0 to 1 float scaled to 0 to 100 progress, so 0.42 becomes 42;
			// volumeBarListener divides by 100f to convert back.
			volumeSeekBar.setProgress((int) (volume * 100));
        }
    };

    private MediaControl.DurationListener durationListener = new MediaControl.DurationListener() {

		@Override
		public void onError(ServiceCommandError error) { }

		@Override
		public void onSuccess(Long object) { updateDuration(object); }

		public void updateDuration(Long _duration) {
            // A positive value ends duration polling in the timer and sets the seek bar range in
            // milliseconds.
            duration = _duration;

			seekBar.setMax(_duration.intValue());
			durationView.setText(formatTime(_duration.intValue()));
		}
	};

    private MediaControl.PositionListener positionListener = new MediaControl.PositionListener() {

		@Override
		public void onError(ServiceCommandError error) { }

		@Override
		public void onSuccess(Long object) { updatePosition(object); }

		// Position is in milliseconds, the same unit as the seek bar max, so progress lines up
		// with the duration.
		public void updatePosition(Long position) {
			positionView.setText(formatTime(position.intValue()));
			seekBar.setProgress(position.intValue());
        }
    };

    public MediaControl.PlayStateListener playStateListener = new MediaControl.PlayStateListener() {

        @Override
        public void onError(ServiceCommandError error) {
            Log.d("LG", "Playstate Listener error = " + error);
        }

        @Override
        public void onSuccess(MediaControl.PlayStateStatus playState) { updatePlayState(playState); }

        public void updatePlayState(MediaControl.PlayStateStatus playState) {
            Log.d("LG", "Playstate changed | playState = " + playState);
            // Playing restarts polling and refreshes duration; Finished clears the labels and then
            // falls through to default, so it also stops the timer, as every other state does.
            switch (playState) {
            case Playing:
                startPositionTimer();

                if (mediaControl != null && getDevice().hasCapability(MediaControl.Duration)) {
                    mediaControl.getDuration(durationListener);
                }
                break;
            case Finished:
                positionView.setText("--:--");
                durationView.setText("--:--");
                seekBar.setProgress(0);
            default:
                stopPositionTimer();
                break;
            }
        }
    };

    private MediaPlayer.MediaInfoListener mediaInfoListener = new MediaPlayer.MediaInfoListener() {

        @Override
        public void onError(ServiceCommandError error) { }

        @Override
        public void onSuccess(MediaInfo object) { updateMediaInfo(object); }

        public void updateMediaInfo(MediaInfo mediaInfo) {
			// Media title, then the device's friendly name on a second line, shown in upper case.
			String mText = mediaInfo.getTitle() + "\n";
			mText += getDevice().getFriendlyName();
			infoView.setText(mText.toUpperCase());
        }
    };

    public View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mediaControl != null) {
                mediaControl.play(null);
            }
        }
    };

    public View.OnClickListener pauseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mediaControl != null) {
                mediaControl.pause(null);
            }
        }
    };

    public View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getMediaPlayer() != null) {
                // Closes the remote session when one exists, then clears local state either way;
                // both flags end false, so a later enableButtons leaves every control disabled.
                if (launchSession != null) launchSession.close(null);
                launchSession = null;
                disableControls();
                stopPositionTimer();
                stopped = mediaLaunched = false;
            }
        }
    };

    public View.OnClickListener stopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mediaControl != null) {
                // State changes only on success; a failed stop leaves controls and flags as they
                // were.
                mediaControl.stop(new ResponseListener<Object>() {

                    @Override public void onError(ServiceCommandError error) { }

                    @Override
                    public void onSuccess(Object object) {
                        resetControls();
                        stopPositionTimer();
                        mediaLaunched = false;
                        stopped = true;
                    }
                });
            }
        }
    };

	public View.OnClickListener rewindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaControl != null) {
				mediaControl.rewind(null);
			}
		}
	};

	public View.OnClickListener fastForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaControl != null) {
                mediaControl.fastForward(null);
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stopping the timer during the drag keeps position updates from moving the thumb;
			// secondary progress marks where the drag began.
			isTracking = true;
			CastControlFragment.this.seekBar.setSecondaryProgress(seekBar.getProgress());
			stopPositionTimer();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isTracking = false;
			CastControlFragment.this.seekBar.setSecondaryProgress(0);
			// Seeks to the released progress, which is in milliseconds because the seek bar max is
			// the duration.
			seekTo(seekBar.getProgress());
		}
	};

	public SeekBar.OnSeekBarChangeListener volumeBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user changes are sent, so setProgress calls from updateVolume don't echo back
			// to the device.
			if (fromUser)
				getVolumeControl().setVolume(volumeSeekBar.getProgress() / 100f, null);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

}
