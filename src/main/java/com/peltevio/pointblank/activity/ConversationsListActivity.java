package com.peltevio.pointblank.activity;

import android.os.Bundle;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.fragment.MessagesFragment;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.PrefManager;

/**
 * Hosts MessagesFragment and marks conversation updates as seen when opened.
 */
public class ConversationsListActivity extends AbstractPointBlankActivity {
   private MessagesFragment mMessagesFragment;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AnalyticsManager.sendEvent(AnalyticsManager.Category.MESSAGING, "Conversations List Viewed");

      // Copies LATEST_CONVO_UPDATE into LATEST_UPDATE_VIEWED to mark the newest update as viewed.
      // The value is -1 when none is stored.
      PrefManager.getInstance().setPref("LATEST_UPDATE_VIEWED", PrefManager.getInstance().getPrefLong("LATEST_CONVO_UPDATE", -1L));
      // Opening the list resets the new-message count to zero.
      PrefManager.getInstance().setPref("MESSAGES_NEW_COUNT", 0);

      setContentView(R.layout.activity_conversation_list);
      mMessagesFragment = MessagesFragment.newInstance();
      getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.conversationListFragment, mMessagesFragment)
            .commit();
   }

   @Override
   protected String getActionBarTitle() {
      return getResources().getString(R.string.conversations);
   }

   @Override
   public String getCurrentScreen() {
      return "CONVERSATIONS";
   }
}
