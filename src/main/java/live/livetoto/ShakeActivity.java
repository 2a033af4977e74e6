/*
 * Runs a timed number draw on six to twelve cells and shows how many drawn numbers are odd and
 * even, plus their sum. A tap on the start button and a detected shake both lead to startGame,
 * which sets timeLeft to 100 and posts gameTick on the handler. gameTick reposts itself every
 * tickDelay milliseconds and picks its phase by reading and lowering timeLeft. All phases share
 * the per-cell arrays, and cellTypes doubles as each cell's countdown. The mode dialog sets
 * cellCount and cancels any draw in progress, and running stops a second draw from starting while
 * one is active.
 */
package live.livetoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ShakeActivity extends Activity {

    /**
     * True from startGame until the result phase or a mode change; startGame ignores calls while
     * it is set, so repeated shakes or taps do not restart a draw.
     */
    public boolean running;
    /**
     * How many cells take part, from 6 to 12; only the first cellCount entries of each per-cell
     * array are drawn, rolled and summed.
     */
    public int cellCount;
    /**
     * The last cell among the first cellCount that got start value 100. With few cells neither 100
     * may be dealt, and then the value from an earlier draw (initially 0) is kept.
     */
    public int specialIndex;

    /**
     * Set to 100 by startGame. The first tick sets it to 99 and each rolling tick lowers it by
     * one, so 100 rolling ticks run before it reaches -1 and the result is shown.
     */
    public int timeLeft;
    public TextView titleText;
    public TextView summaryText;
    public TextView sumText;
    public TextView startButton;
    public TextView hintText;
    public TextView modeText;
    public LinearLayout startLayout;
    public LinearLayout resultLayout;
    public LinearLayout buttonLayout;
    public TextView[] numberViews;
    /**
     * Copy of the number each cell currently shows, refreshed on every rolling tick.
     */
    public int[] displayValues;
    /**
     * Per-cell start value dealt from the shuffled list (100, 90, 83, 76, 70 or 60). It is then
     * lowered once per rolling tick and serves as the countdown that sets how fast the cell's
     * number rolls.
     */
    public int[] cellTypes;
    /**
     * The number drawn for each cell, in 1..49; the rolling phase is built so each cell stops on
     * exactly this value.
     */
    public int[] randomValues;
    /**
     * The number each cell shows, kept in 1..49; it holds the final draw when the result is
     * computed.
     */
    public int[] cellScores;

    /**
     * Latest and previous accelerometer readings; isShakeDetected compares the two sets.
     */
    private float currentX;
    private float currentY;
    private float currentZ;
    private float previousX;
    private float previousY;
    private float previousZ;
    /**
     * Makes the first reading serve as its own previous reading, so no shake can be seen before
     * two readings exist.
     */
    private boolean firstReading;
    /**
     * The change, in the accelerometer's m/s², that an axis must exceed between two readings to
     * count toward a shake.
     */
    private final float shakeThreshold;
    /**
     * Set after one shaking reading; a second one in a row starts the game, and any calm reading
     * clears it.
     */
    private boolean shaking;
    private SensorManager sensorManager;

    private final SensorEventListener sensorListener;

    public Handler handler;
    /**
     * At 60 ms a draw takes 102 ticks (one preparation, 100 rolling, one result), which is about
     * six seconds.
     */
    public long tickDelay;

    @Override
    public void onBackPressed() {
        // If the main screen's results tab is already selected, this activity closes; otherwise
        // the back press becomes a click on that tab button.
        MainActivity mainActivity = TotoData.mainActivity;
        if (mainActivity.resultsSelected) {
            finish();
            return;
        }
        mainActivity.resultsTabButton.performClick();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_shake);
        this.getWindow().setNavigationBarContrastEnforced(false);
        TotoData.shakeActivity = this;

        // The views are looked up in order so that numberViews[i] is cell i, which every loop over
        // cellCount relies on.
        this.numberViews[0] = (TextView) this.findViewById(R.id.number1);
        this.numberViews[1] = (TextView) this.findViewById(R.id.number2);
        this.numberViews[2] = (TextView) this.findViewById(R.id.number3);
        this.numberViews[3] = (TextView) this.findViewById(R.id.number4);
        this.numberViews[4] = (TextView) this.findViewById(R.id.number5);
        this.numberViews[5] = (TextView) this.findViewById(R.id.number6);
        this.numberViews[6] = (TextView) this.findViewById(R.id.number7);
        this.numberViews[7] = (TextView) this.findViewById(R.id.number8);
        this.numberViews[8] = (TextView) this.findViewById(R.id.number9);
        this.numberViews[9] = (TextView) this.findViewById(R.id.number10);
        this.numberViews[10] = (TextView) this.findViewById(R.id.number11);
        this.numberViews[11] = (TextView) this.findViewById(R.id.number12);

        for(int i = 0; i < 12; ++i) {
            this.displayValues[i] = 0;
        }

        this.summaryText = (TextView) this.findViewById(R.id.summaryText);
        this.sumText = (TextView) this.findViewById(R.id.sumText);
        this.titleText = (TextView) this.findViewById(R.id.titleText);
        this.titleText.setText(TotoData.jackpotCloseDate);
        this.summaryText.setText("0-0");
        this.sumText.setText("0");
        this.hintText = (TextView) this.findViewById(R.id.hintText);
        this.hintText.setText(this.getString(R.string.shakeRule));
        this.startButton = (TextView) this.findViewById(R.id.startButton);
        // The button and a shake both go through startGame, which does nothing while a draw is
        // running.
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShakeActivity.this.startGame();
            }
        });
        this.resultLayout = (LinearLayout) this.findViewById(R.id.resultLayout);
        // The screen opens with only the start area visible; startGame hides it and shows the
        // result and button areas.
        this.resultLayout.setVisibility(View.GONE);
        this.buttonLayout = (LinearLayout) this.findViewById(R.id.buttonLayout);
        this.buttonLayout.setVisibility(View.GONE);
        this.startLayout = (LinearLayout) this.findViewById(R.id.startLayout);
        this.startLayout.setVisibility(View.VISIBLE);
        this.modeText = (TextView) this.findViewById(R.id.modeText);
        // This label matches the last dialog entry, which belongs to the default cellCount of 12.
        this.modeText.setText(this.getString(R.string.standartMode) + " " + this.getString(R.string.mode));
        this.modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShakeActivity.this);
                // Entry order matters: the chosen position sets cellCount, with position 0 giving
                // 6 and each later position one more, up to 12 at position 6.
                final ArrayAdapter modeAdapter = new ArrayAdapter(ShakeActivity.this, android.R.layout.select_dialog_singlechoice);
                modeAdapter.add(ShakeActivity.this.getString(R.string.freeMode));
                modeAdapter.add(ShakeActivity.this.getString(R.string.standartMode) + " " + ShakeActivity.this.getString(R.string.mode7));
                modeAdapter.add(ShakeActivity.this.getString(R.string.standartMode) + " " + ShakeActivity.this.getString(R.string.mode8));
                modeAdapter.add(ShakeActivity.this.getString(R.string.standartMode) + " " + ShakeActivity.this.getString(R.string.mode9));
                modeAdapter.add(ShakeActivity.this.getString(R.string.standartMode) + " " + ShakeActivity.this.getString(R.string.mode10));
                modeAdapter.add(ShakeActivity.this.getString(R.string.standartMode) + " " + ShakeActivity.this.getString(R.string.mode11));
                modeAdapter.add(ShakeActivity.this.getString(R.string.standartMode) + " " + ShakeActivity.this.getString(R.string.mode));
                dialogBuilder.setNegativeButton(ShakeActivity.this.getString(R.string.cancelSure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setAdapter(modeAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedIndex) {
                        String selectedText = (String) modeAdapter.getItem(selectedIndex);
                        ShakeActivity.this.modeText.setText(selectedText);
                        if (selectedIndex == 0) {
                            ShakeActivity.this.cellCount = 6;
                        } else if (selectedIndex == 1) {
                            ShakeActivity.this.cellCount = 7;
                        } else if (selectedIndex == 2) {
                            ShakeActivity.this.cellCount = 8;
                        } else if (selectedIndex == 3) {
                            ShakeActivity.this.cellCount = 9;
                        } else if (selectedIndex == 4) {
                            ShakeActivity.this.cellCount = 10;
                        } else if (selectedIndex == 5) {
                            ShakeActivity.this.cellCount = 11;
                        } else if (selectedIndex == 6) {
                            ShakeActivity.this.cellCount = 12;
                        }

                        // All twelve views are hidden first so that cells beyond a smaller new
                        // count disappear; then the first cellCount are shown again, reset to
                        // black "00".
                        for (int i = 0; i < 12; ++i) {
                            ShakeActivity.this.numberViews[i].setVisibility(View.GONE);
                        }

                        for (int i = 0; i < ShakeActivity.this.cellCount; ++i) {
                            ShakeActivity.this.numberViews[i].setVisibility(View.VISIBLE);
                            ShakeActivity.this.numberViews[i].setTextColor(Color.parseColor("#FF000000"));
                            ShakeActivity.this.numberViews[i].setText("00");
                        }

                        ShakeActivity.this.resultLayout.setVisibility(View.GONE);
                        ShakeActivity.this.buttonLayout.setVisibility(View.GONE);
                        ShakeActivity.this.startLayout.setVisibility(View.VISIBLE);
                        // Changing the mode cancels a draw in progress: the pending tick is
                        // removed and running is cleared, so the next start begins a fresh draw.
                        ShakeActivity.this.running = false;
                        ShakeActivity.this.stopTicking();
                    }
                });
                dialogBuilder.show();
            }
        });
        this.running = false;
    }

    /**
     * The arrays, the sensor listener and the tick Runnable are built here, before onCreate runs,
     * so the arrays already exist when onCreate fills numberViews.
     */
    public ShakeActivity() {
        this.firstReading = true;
        this.shakeThreshold = 1.5F;
        this.shaking = false;
        this.numberViews = new TextView[12];
        this.displayValues = new int[12];
        this.running = false;
        this.sensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            private void onShakeDetected() {
                ShakeActivity.this.startGame();
            }

            // A shake means at least two axes changed by more than the threshold since the last reading.
            private boolean isShakeDetected() {
                float deltaX = Math.abs(ShakeActivity.this.previousX - ShakeActivity.this.currentX);
                float deltaY = Math.abs(ShakeActivity.this.previousY - ShakeActivity.this.currentY);
                float deltaZ = Math.abs(ShakeActivity.this.previousZ - ShakeActivity.this.currentZ);
                // Example: deltas of 2.0, 1.6 and 0.3 count as a shake because X and Y both exceed
                // 1.5; deltas of 2.0, 0.4 and 0.3 do not.
                return deltaX > shakeThreshold && deltaY > shakeThreshold || deltaX > shakeThreshold && deltaZ > shakeThreshold || deltaY > shakeThreshold && deltaZ > shakeThreshold;
            }

            // Moves the current reading into the previous one before storing the new reading. On
            // the very first reading both sets get the same values, so that reading can never be a
            // shake.
            private void updateAcceleration(float x, float y, float z) {
                if (ShakeActivity.this.firstReading) {
                    ShakeActivity.this.previousX = x;
                    ShakeActivity.this.previousY = y;
                    ShakeActivity.this.previousZ = z;
                    ShakeActivity.this.firstReading = false;
                } else {
                    ShakeActivity.this.previousX = ShakeActivity.this.currentX;
                    ShakeActivity.this.previousY = ShakeActivity.this.currentY;
                    ShakeActivity.this.previousZ = ShakeActivity.this.currentZ;
                }

                ShakeActivity.this.currentX = x;
                ShakeActivity.this.currentY = y;
                ShakeActivity.this.currentZ = z;
            }

            // The game starts on the second consecutive shaking reading.
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                this.updateAcceleration(x, y, z);
                // isShakeDetected only reads fields, so each call gives the same answer for this
                // reading. While shaking stays true, every further shaking reading calls startGame
                // again, which has no effect while running is set.
                if (!ShakeActivity.this.shaking && this.isShakeDetected()) {
                    ShakeActivity.this.shaking = true;
                } else if (ShakeActivity.this.shaking && this.isShakeDetected()) {
                    this.onShakeDetected();
                } else if (ShakeActivity.this.shaking && !this.isShakeDetected()) {
                    ShakeActivity.this.shaking = false;
                }
            }
        };
        this.handler = new Handler();
        this.tickDelay = 60L;
        this.cellCount = 12;
        this.cellTypes = new int[12];
        this.randomValues = new int[12];
        this.cellScores = new int[12];
        // timeLeft >= 100 prepares the targets, 0..99 rolls the numbers down, below 0 shows the result.
        this.gameTick = new Runnable() {
            @Override
            public void run() {
                int index;
                Random random;
                if (ShakeActivity.this.timeLeft >= 100) {
                    // Clearing the first cellCount values to 0 matters for the duplicate check
                    // below, which treats 0 as unused.
                    for (index = 0; index < ShakeActivity.this.cellCount; ++index) {
                        ShakeActivity.this.cellTypes[index] = 0;
                        ShakeActivity.this.randomValues[index] = 0;
                        ShakeActivity.this.cellScores[index] = 0;
                    }

                    ShakeActivity.this.summaryText.setText(" - ");
                    ShakeActivity.this.sumText.setText(" ");
                    // Two copies of each of six start values, so up to 12 cells can be dealt from
                    // the shuffle; with fewer cells some values, possibly both 100s, are left out.
                    ArrayList types = new ArrayList();
                    types.add(100);
                    types.add(90);
                    types.add(83);
                    types.add(76);
                    types.add(70);
                    types.add(60);
                    types.add(100);
                    types.add(90);
                    types.add(83);
                    types.add(76);
                    types.add(70);
                    types.add(60);
                    Collections.shuffle(types);
                    random = new Random();
                    index = 0;

                    while (index < ShakeActivity.this.cellCount) {
                        ShakeActivity.this.cellTypes[index] = (Integer) types.get(index);
                        if (ShakeActivity.this.cellTypes[index] == 100) {
                            ShakeActivity.this.specialIndex = index;
                        }

                        boolean duplicate = true;

                        // Up to 50 attempts to pick a value not used by another cell.
                        for (int attempts = 50; duplicate && attempts > 0; --attempts) {
                            // Values are 1..49. After 50 failed attempts the last draw is kept, so
                            // uniqueness is likely but not guaranteed.
                            ShakeActivity.this.randomValues[index] = random.nextInt(49) + 1;
                            duplicate = false;

                            // Cells after index still hold the 0 set above, which never matches a
                            // value in 1..49. Only the first cellCount cells are compared.
                            for (int other = 0; other < ShakeActivity.this.cellCount; ++other) {
                                if (index != other && ShakeActivity.this.randomValues[index] == ShakeActivity.this.randomValues[other]) {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }

                        // The start is the drawn value moved up by cellType - 40, because the
                        // rolling phase lowers this cell exactly cellType - 40 times. For type 100
                        // that is 43 single steps while the countdown runs 99..57, then 4 + 4 + 4
                        // + 5 slowed steps, 60 in all. After wrapping, the cell therefore ends on
                        // randomValues[index]. Example: a drawn 10 with type 60 starts at 30 and
                        // steps down 20 times to 10.
                        ShakeActivity.this.cellScores[index] = ShakeActivity.this.randomValues[index] + (ShakeActivity.this.cellTypes[index] - 40);
                        int wrapsLeft = 5;

                        int[] scores;
                        while (true) {
                            scores = ShakeActivity.this.cellScores;
                            // Folds the start value into 1..49, the same range the rolling phase
                            // keeps with its +49 wrap; the largest start, 49 + 60 = 109, needs
                            // only two subtractions.
                            if (scores[index] <= 49 || wrapsLeft <= 0) {
                                break;
                            }

                            scores[index] -= 49;
                            --wrapsLeft;
                        }

                        ++index;
                    }

                    // Setting 99 instead of lowering by one leaves exactly 100 rolling ticks, so a
                    // type-100 cell's countdown reaches 0 and takes its last step on the final
                    // tick.
                    ShakeActivity.this.timeLeft = 99;
                } else if (ShakeActivity.this.timeLeft >= 0) {
                    for (index = 0; index < ShakeActivity.this.cellCount; ++index) {
                        // The tick sound comes from the specialIndex cell and from cell 1, or from
                        // cell 3 when specialIndex is itself 1, so two different cells are picked.
                        boolean isSpecial = false;
                        if (ShakeActivity.this.specialIndex == index) {
                            isSpecial = true;
                        } else if (ShakeActivity.this.specialIndex == 1) {
                            if (index == 3) {
                                isSpecial = true;
                            }
                        } else if (index == 1) {
                            isSpecial = true;
                        }

                        ShakeActivity.this.cellTypes[index]--;
                        int remaining = ShakeActivity.this.cellTypes[index];
                        // The number rolls more slowly as the remaining count drops.
                        if (remaining > 56) {
                            ShakeActivity.this.cellScores[index]--;
                            if (isSpecial) {
                                TotoData.soundPlayer.playSound(60);
                            }
                        } else if (remaining > 49) {
                            if (remaining % 2 == 0) {
                                ShakeActivity.this.cellScores[index]--;
                                if (isSpecial) {
                                    TotoData.soundPlayer.playSound(60);
                                }
                            }
                        } else if (remaining > 36) {
                            if (remaining % 3 == 0) {
                                ShakeActivity.this.cellScores[index]--;
                                if (isSpecial) {
                                    TotoData.soundPlayer.playSound(60);
                                }
                            }
                        } else if (remaining > 20) {
                            if (remaining % 4 == 0) {
                                ShakeActivity.this.cellScores[index]--;
                                if (isSpecial) {
                                    TotoData.soundPlayer.playSound(60);
                                }
                            }
                        } else if (remaining >= 0 && remaining % 5 == 0) {
                            ShakeActivity.this.cellScores[index]--;
                            if (isSpecial) {
                                TotoData.soundPlayer.playSound(60);
                            }
                        }

                        int[] scores = ShakeActivity.this.cellScores;
                        // Each step lowers the value by only one, so a single +49 turns 0 back
                        // into 49 and keeps the value in 1..49.
                        if (scores[index] <= 0) {
                            scores[index] += 49;
                        }

                        ShakeActivity.this.displayValues[index] = scores[index];
                        ShakeActivity.this.numberViews[index].setText(String.valueOf(ShakeActivity.this.displayValues[index]));
                    }

                    ShakeActivity.this.timeLeft--;
                } else {
                    // cellScores now equal the drawn values, so the summary counts odd and even
                    // draws and adds them. Example: 3, 10, 27, 44, 45 and 8 give "3-3" and 137.
                    int oddCount = 0;
                    int cell = 0;
                    int sum = 0;
                    int evenCount = 0;

                    for (; cell < ShakeActivity.this.cellCount; ++cell) {
                        int score = ShakeActivity.this.cellScores[cell];
                        if (score % 2 == 0) {
                            ++evenCount;
                        } else {
                            ++oddCount;
                        }

                        sum += score;
                    }

                    ShakeActivity.this.summaryText.setText(oddCount + "-" + evenCount);
                    ShakeActivity.this.sumText.setText("" + sum);
                    // Returning without reposting ends the tick chain; running is cleared so a new
                    // start is accepted.
                    ShakeActivity.this.running = false;
                    ShakeActivity.this.stopTicking();
                    return;
                }

                // The tick schedules itself again, so the chain goes on until the result phase
                // returns or stopTicking removes it.
                ShakeActivity.this.handler.postDelayed(this, ShakeActivity.this.tickDelay);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shake detection stops while the activity is paused, but a draw already posted on the
        // handler keeps ticking.
        this.sensorManager.unregisterListener(this.sensorListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.sensorManager == null) {
            // The manager is fetched once and reused.
            this.sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        }

        SensorManager manager = this.sensorManager;
        // Registration is repeated on every resume because onPause removes it.
        manager.registerListener(this.sensorListener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * timeLeft 100 makes the first tick run the preparation phase. running is set after
     * scheduling, and the tick only runs later on the handler, so the order does not matter here.
     */
    public void startGame() {
        if (!this.running) {
            this.startLayout.setVisibility(View.GONE);
            this.resultLayout.setVisibility(View.VISIBLE);
            this.buttonLayout.setVisibility(View.VISIBLE);
            this.timeLeft = 100;
            this.scheduleTick();
            this.running = true;
        }
    }

    public void scheduleTick() {
        // Removing any pending tick first keeps a single tick chain, so the draw never advances
        // twice per interval.
        this.handler.removeCallbacks(this.gameTick);
        this.handler.postDelayed(this.gameTick, this.tickDelay);
    }

    public void stopTicking() {
        // Only a tick waiting on the handler is removed; running and the views are left to the
        // callers.
        this.handler.removeCallbacks(this.gameTick);
    }

    /**
     * Assigned in the constructor. scheduleTick and stopTicking use this same instance, which
     * removeCallbacks needs in order to find the posted tick.
     */
    Runnable gameTick;
}
