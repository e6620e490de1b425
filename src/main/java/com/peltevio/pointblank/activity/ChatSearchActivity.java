/*
 * Searches profiles as the user types and opens a chat with the profile that is tapped. Each query
 * change is stored in currentSearchString. At most one autocomplete request runs at a time; when
 * one returns and the text has changed, a new request goes out for the latest text, so quick
 * typing makes a chain of requests rather than parallel ones. While a request runs the list shows
 * one loading row; otherwise it shows the last results, and an empty query shows nothing.
 */
package com.peltevio.pointblank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.event.action.ActionChatCreated;
import com.peltevio.pointblank.model.JSONBackedArray;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.peltevio.pointblank.view.viewholder.VHLoading;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatSearchActivity extends AbstractPointBlankActivity implements
      SearchView.OnQueryTextListener {
   @Bind(R.id.recyclerView) RecyclerView recyclerView;
   public static int REQUEST_CODE = 7429;

   private SearchAdapter mAdapter;
   /**
    * This is the latest query text; while it is null or empty the adapter reports zero rows.
    */
   String currentSearchString;
   /**
    * This is the text of the request now running; when that request returns, it is compared with
    * currentSearchString.
    */
   private String textInFlight;
   /**
    * This stays true from the first request until a response matches the current text or a request
    * fails. Meanwhile, keystrokes only update currentSearchString.
    */
   private boolean autoCompleteInFlight = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_chat_search);
      ButterKnife.bind(this);

      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      mAdapter = new SearchAdapter();
      recyclerView.setAdapter(mAdapter);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.search_menu, menu);

      MenuItem searchViewItem = menu.findItem(R.id.action_search);
      SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
      // Shown expanded and focused so typing can start without tapping the search icon first.
      searchView.setIconifiedByDefault(false);
      searchView.setOnQueryTextListener(this);
      searchView.setQueryHint(getString(R.string.search));
      searchView.requestFocus();

      return true;
   }

   @Override
   public boolean onQueryTextSubmit(String query) { return false; }

   @Override
   public boolean onQueryTextChange(String newText) {
      currentSearchString = newText;
      // An empty query clears results without a request. A request still running stores its
      // results when it returns, but the row count stays 0 and no follow-up is sent.
      if (newText == null || newText.isEmpty()) {
         mAdapter.setProfiles(null);
      }
      else if (!autoCompleteInFlight) {
         autoCompleteInFlight = true;
         textInFlight = newText;

         autocomplete(newText);
      }

      // The item count and row types read the fields just changed, so the list must be refreshed
      // after each keystroke.
      mAdapter.notifyDataSetChanged();
      return false;
   }

   @Override
   public String getCurrentScreen() { return "MESSAGES_SEARCH_VIEW"; }

   private void autocomplete(String query) {
      // The request runs on the io scheduler, and callbacks arrive on the main thread, where the
      // adapter and its fields are changed.
      ReactiveAPIService.getInstance().searchAutoComplete(query, true).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONBackedArray<Profile>>() {
         @Override
         public void onCompleted() {}

         @Override
         public void onError(Throwable e) {
            autocompleteFailed();
         }

         @Override
         public void onNext(JSONBackedArray<Profile> profiles) {
            autocompleteSuccess(profiles);
         }
      });
   }

   private void autocompleteSuccess(JSONBackedArray<Profile> profiles) {
      // A null result keeps the previous list in place.
      if (profiles != null) {
         mAdapter.setProfiles(profiles.getAsList());
      }
      // The query changed while this request was running: search again for the latest text
      if (textInFlight != null && !textInFlight.equals(currentSearchString) && currentSearchString != null && !currentSearchString.isEmpty()) {
         textInFlight = currentSearchString;
         autocomplete(textInFlight);
      }
      else {
         // The response matched the current text, or the query is now empty, so the chain stops
         // and the results replace the loading row.
         autoCompleteInFlight = false;
      }
      mAdapter.notifyDataSetChanged();
   }

   private void autocompleteFailed() {
      // Clearing the flag lets the next keystroke start a new request; text typed during the
      // failed request is not searched until then.
      autoCompleteInFlight = false;
      mAdapter.notifyDataSetChanged();
   }

   /**
    * Ordinals serve as RecyclerView view types: 0 for a profile row, 1 for the loading row.
    */
   private enum RowType {
      REGULAR,
      LOADING,
   }

   class VHSearch extends RecyclerView.ViewHolder {
      @Bind(R.id.profile_imageView) ProfilePhotoView profile;
      @Bind(R.id.icon) ImageView icon;
      @Bind(R.id.text) TextView text;
      @Bind(R.id.text2) TextView text2;
      @Bind(R.id.follow_button) ToggleButton followButton;

      public VHSearch(View itemView) {
         super(itemView);
         ButterKnife.bind(this, itemView);
      }
   }

   /**
    * Row count and type depend on the activity's currentSearchString and autoCompleteInFlight as
    * well as on profiles, so every change to those is followed by notifyDataSetChanged.
    */
   private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private List<Profile> profiles;

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         RecyclerView.ViewHolder holder;
         // Any type other than REGULAR gets a loading row.
         if (viewType == RowType.REGULAR.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_item, parent, false);
            holder = new VHSearch(view);
         }
         else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_row_loading, parent, false);
            holder = new VHLoading(view);
         }
         return holder;
      }

      @Override
      public void onViewRecycled(RecyclerView.ViewHolder vh) {
         super.onViewRecycled(vh);
         if (vh instanceof VHSearch) {
            VHSearch holder = (VHSearch) vh;
            // Calls recycle on the photo view when a profile row is recycled, before the holder
            // can be bound to another profile.
            holder.profile.recycle();
         }
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
         if (vh instanceof VHSearch) {
            VHSearch holder = (VHSearch) vh;
            // Holders are reused, so visibility a previous binding changed is reset before this
            // row is filled.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);
            holder.text2.setVisibility(View.GONE);
            if (currentSearchString != null && !currentSearchString.isEmpty()) {
               // A profile row only exists when no request is running and the count equals
               // profiles.size(), so position is in range here.
               final Profile profile = profiles.get(position);
               // A null entry still takes a position but is hidden.
               if (profile == null) {
                  holder.itemView.setVisibility(View.GONE);
               }
               else {
                  holder.itemView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        // The click opens the chat, posts ActionChatCreated, returns RESULT_OK to
                        // the caller and closes this search.
                        Intent intent = ChatActivity.getLaunchIntent(ChatSearchActivity.this, profile);
                        startActivity(intent);
                        EventBus.getDefault().post(new ActionChatCreated());
                        setResult(RESULT_OK);
                        finish();
                     }
                  });
                  holder.profile.setVisibility(View.VISIBLE);
                  holder.icon.setVisibility(View.GONE);
                  holder.profile.setProfile(profile);
                  holder.text.setText(profile.getUsername());
                  // The second line is shown only when a full name without emoji exists.
                  if (profile.getFullNameWithoutEmoji() != null) {
                     holder.text2.setVisibility(View.VISIBLE);
                     holder.text2.setText(profile.getFullNameWithoutEmoji());
                  }
               }
            }
         }
         else if (vh instanceof VHLoading){
         }
      }

      @Override
      public int getItemCount() {
         // With query "jo", a running request gives 1, the loading row. With no request and 3
         // profiles it gives 3. With an empty query it gives 0, even if profiles are stored.
         int count = 0;
         if (currentSearchString != null && !currentSearchString.isEmpty()) {
            if (autoCompleteInFlight) {
               count = 1;
            }
            else if (profiles != null && !profiles.isEmpty()) {
               count = profiles.size();
            }
         }
         return count;
      }

      @Override
      public int getItemViewType(int position) {
         // This agrees with getItemCount: the loading row appears only at position 0 while a
         // request runs for a non-empty query.
         return autoCompleteInFlight && position == 0 && currentSearchString != null && !currentSearchString.isEmpty() ? RowType.LOADING.ordinal() : RowType.REGULAR.ordinal();
      }

      /**
       * Only the reference is stored; callers call notifyDataSetChanged afterwards.
       */
      public void setProfiles(List<Profile> profiles) {
         this.profiles = profiles;
      }
   }
}
