/*
 * A dialog that lists debug experiments and lets the user edit each one's value in place.
 * onCreateView loads the experiment map on an io thread. Back on the main thread it builds the
 * list from the map's values, in the map's iteration order. Each row edits its Experiment object
 * directly: the checkbox writes defaultBoolValue and the text field writes defaultIntValue.
 * Changes therefore land in the objects the map handed out, with no separate save step here.
 */
package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;
import com.peltevio.pointblank.view.decoration.TopSpaceFirstDec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class ExperimentsFragment extends DialogFragment {

  @Bind(R.id.experiment_recycler_view) RecyclerView recyclerView;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_experiments, container, false);
    ButterKnife.bind(this, view);

    ExperimentManager.getInstance().getDebugExperimentMap()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Map<String, ExperimentManager.Experiment>>() {
          @Override public void call(Map<String, ExperimentManager.Experiment> stringExperimentMap) {
            ArrayList<ExperimentManager.Experiment> experiments = new ArrayList<>
                (stringExperimentMap.values());
            // The adapter, the layout manager and the two 8dp spacing decorations are added only
            // once data arrives, so the list stays empty until then.
            recyclerView.setAdapter(new ExperimentsAdapter(experiments));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new BottomSpaceDec((int) Utilities.convertDpToPixel(8f, getActivity())));
            recyclerView.addItemDecoration(new TopSpaceFirstDec((int) Utilities.convertDpToPixel(8f, getActivity())));
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            // A failed load is only reported; the dialog stays open with an empty list.
            ErrorReporter.reportError(throwable);
          }
        });

    return view;
  }

  static class ExperimentsAdapter extends RecyclerView.Adapter<ExperimentsAdapter.ViewHolder> {

    private final List<ExperimentManager.Experiment> experiments;

    public ExperimentsAdapter(List<ExperimentManager.Experiment> experiments) {
      this.experiments = experiments;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_experiment, parent,
          false);
      return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
      final ExperimentManager.Experiment experiment = experiments.get(position);
      // A recycled holder still carries the watcher from its previous experiment. Removing it
      // before setText stops the new text from being written into that old experiment.
      if (holder.textWatcher != null) {
        holder.editText.removeTextChangedListener(holder.textWatcher);
      }
      ErrorReporter.reportFormat("Experiment name %s ", experiment.name);
      // Types other than boolean and integer change neither view's visibility, so a recycled row
      // keeps whatever its last experiment showed.
      if (experiment.type.equalsIgnoreCase("boolean")) {
        holder.editText.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(experiment.defaultBoolValue);
      } else if (experiment.type.equalsIgnoreCase("integer")) {
        holder.editText.setVisibility(View.VISIBLE);
        holder.checkBox.setVisibility(View.GONE);
        holder.editText.setText(String.valueOf(experiment.defaultIntValue));
      }

      holder.titleView.setText(experiment.name);

      holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // The listener from the holder's previous bind is still attached when setChecked runs
          // above. The isPressed check ignores such programmatic changes, so only a user tap
          // writes the value.
          if (buttonView.isPressed()) {
            experiment.defaultBoolValue = isChecked;
          }
        }
      });

      holder.textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          // Text that does not parse as an int is ignored and the last valid value is kept, e.g.
          // an empty field, "12a", or a number past Integer.MAX_VALUE.
          try {
            Integer i=Integer.valueOf(s.toString());
            experiment.defaultIntValue = i;
          } catch(NumberFormatException nfe) {
          }
        }
      };
      holder.editText.addTextChangedListener(holder.textWatcher);
    }

    @Override public int getItemCount() {
      return experiments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

      @Bind(R.id.experiment_checkbox) CheckBox checkBox;
      @Bind(R.id.experiment_edittext) EditText editText;
      @Bind(R.id.experiment_title) TextView titleView;
      /**
       * The watcher attached in the last bind, kept so the next bind can remove it; null until the
       * first bind.
       */
      TextWatcher textWatcher;

      public ViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }
    }
  }
}
