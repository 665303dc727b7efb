/*
 * Finds the activities that can handle an intent and, when several can, shows a grid dialog of
 * each app's icon and label so the user picks one. getLauncher queries the package manager and
 * returns a Launcher that describes the outcome: no handler, a single package, or a list of
 * explicit per-app intents. Launcher.show creates the dialog and sets the list and listener
 * directly on its fields before showing it. A tap in the grid dismisses the dialog and passes the
 * chosen intent to the listener.
 */
package com.zenradex.app.dialogs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenradex.app.App;
import com.zenradex.app.R;

import java.util.ArrayList;
import java.util.List;

public class IntentPickerDialog extends AppDialog {
    /**
     * Both fields are assigned only by Launcher.show and exist only in memory, never in the
     * fragment's arguments or saved state.
     */
    private OnIntentPickedListener onIntentPickedListener;
    private List<IntentInfo> intents;
    private TextView messageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (intents == null) { // rebuilt by the system: the apps and the listener are gone
            setShowsDialog(false);
            dismiss();
            return null;
        }
        View v = inflater.inflate(R.layout.dialog_intent_picker, container, false);
        messageText = (TextView) v.findViewById(R.id.intent_picker_title);

        GridView intentGrid = (GridView) v.findViewById(R.id.intent_picker_grid);
        intentGrid.setAdapter(new IntentAdapter(intents));
        return v;
    }

    /**
     * With zero matches, isIntentAvailable is false. With one match, the caller gets the package
     * name and no dialog is needed. With two or more, isDialogRequired is true and the caller must
     * call show to let the user choose.
     */
    public static Launcher getLauncher(Intent intent) {
        PackageManager packageManager = App.getInstance().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        int size = list.size();
        if (size == 0)
            return new Launcher();
        if (size == 1) {
            return new Launcher(list.get(0).activityInfo.packageName);
        } else {
            ArrayList<IntentInfo> intentInfos = new ArrayList<>();
            for (ResolveInfo resolveInfo : list) {
                IntentInfo intentInfo = new IntentInfo();
                intentInfo.title = packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo);
                intentInfo.icon = packageManager.getApplicationIcon(resolveInfo.activityInfo.applicationInfo);
                // Each entry gets its own copy of the intent, made explicit with the matching
                // activity's package and class name, so the chosen intent targets that activity
                // directly.
                intentInfo.intent = new Intent(intent);
                intentInfo.intent.setComponent(new ComponentName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name));
                intentInfos.add(intentInfo);
            }
            return new Launcher(intentInfos);
        }
    }

    private void choose (Intent intent) {
        // The dialog is dismissed before the listener receives the explicit intent built in
        // getLauncher.
        dismiss();
        onIntentPickedListener.onIntentPicked(intent);
    }

    private static class IntentInfo {
        public CharSequence title;
        public Drawable icon;
        public Intent intent;

    }

    private class IntentAdapter extends ArrayAdapter<IntentInfo> {
        private List<IntentInfo> mOptions;
        private LayoutInflater mInflater;

        public IntentAdapter(List<IntentInfo> options) {
            // Calls getActivity, so the adapter must be built while the fragment is attached, as
            // it is in onCreateView.
            super(getActivity(), R.layout.intent_picker_item, options);
            mOptions = options;
            mInflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the grid passes in no recycled view to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.intent_picker_item, parent, false);
            }
            IntentInfo item = mOptions.get(position);
            if (item != null) {
                ((ImageView) convertView.findViewById(R.id.intent_icon)).setImageDrawable(item.icon);
                ((TextView) convertView.findViewById(R.id.intent_name)).setText(item.title);
            }

            LinearLayout intentLayout = (LinearLayout) convertView.findViewById(R.id.intent_picker_layout);
            // A new click listener is attached on every getView call, and the intent is read from
            // mOptions at click time. A recycled row therefore launches the intent for its current
            // position.
            intentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent appIntent = mOptions.get(position).intent;
                    choose(appIntent);
                }
            });

            return convertView;
        }
    }

    /**
     * Result of getLauncher. The three constructors match the no-handler, single-package and
     * multiple-choice cases.
     */
    public static class Launcher {
        private boolean isIntentAvailable;
        private boolean isDialogRequired;
        private String packageName;
        private List<IntentInfo> intents;

        public Launcher(String packageName) {
            isIntentAvailable = true;
            this.packageName = packageName;
        }

        public Launcher() {
        }

        public Launcher(List<IntentInfo> intents) {
            isIntentAvailable = true;
            isDialogRequired = true;
            this.intents = intents;
        }

        public boolean isIntentAvailable() {
            return isIntentAvailable;
        }

        public boolean isDialogRequired() {
            return isDialogRequired;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * Only the multiple-choice Launcher has a list. For the others, intents is null, so
         * onCreateView dismisses the dialog without showing anything.
         */
        public void show(FragmentManager fragmentManager, OnIntentPickedListener listener) {
            IntentPickerDialog intentPickerDialog = new IntentPickerDialog();
            intentPickerDialog.intents = intents;
            intentPickerDialog.onIntentPickedListener = listener;
            intentPickerDialog.show(fragmentManager);
        }
    }

    /**
     * Receives the intent, with its component set, for the app the user tapped.
     */
    public interface OnIntentPickedListener {
        void onIntentPicked(Intent intent);
    }
}
