package com.peltevio.pointblank.event.context;

import com.peltevio.pointblank.activity.AskPublicQuestionActivity;

/**
 * Tells listeners which action the floating action button should offer. Screen stays null when
 * built with the one-argument constructor.
 */
public class UpdateFabContext {
    public enum FabContext {
        ASK_QUESTION,
        NEW_MESSAGE,
        STATUS
    }

    private FabContext context;
    private AskPublicQuestionActivity.Screen screen;

    public UpdateFabContext(FabContext context) {
        this.context = context;
    }

    public UpdateFabContext(FabContext context, AskPublicQuestionActivity.Screen screen) {
        this.context = context;
        this.screen = screen;
    }

    public FabContext getContext() {
        return context;
    }

    public AskPublicQuestionActivity.Screen getScreen() {
        return screen;
    }
}
