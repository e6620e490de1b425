/*
 * Connects the header row of the conversation list. bind finds the start-conversation container by
 * id and casts it to the holder's field type, failing if it is missing. unbind clears that single
 * field.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class ConversationsAdapter$VHConversationHeader$$ViewBinder<T extends com.peltevio.pointblank.adapter.ConversationsAdapter.VHConversationHeader> implements ButterKnife.ViewBinder<T> { 
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    
    view = finder.findRequiredView(source, R.id.start_conversation_container, "field 'startConversation'");
    target.startConversation = finder.castView(view, R.id.start_conversation_container, "field 'startConversation'");
    
  }

  @Override
  public void unbind(T target) {
    target.startConversation = null;
    
  }
}
