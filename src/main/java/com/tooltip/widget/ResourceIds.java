/*
 * Holds fixed int values under readable names, split into three nested holders: Drawable, Id and
 * Layout. Callers read them as static fields such as ResourceIds.Id.llContent, and nothing here
 * computes or changes a value. Most fields get a literal in their declaration, while a few in each
 * holder are left blank and filled in by that holder's static initializer, which changes how the
 * Java compiler treats them.
 */
package com.tooltip.widget;

/**
 * Has no members of its own apart from the three nested classes. Each nested class is initialized
 * on its own, the first time one of its non-constant fields is read.
 */
public final class ResourceIds {

    /**
     * Values here rise in declaration order but skip numbers, for example 2130837509 is followed
     * by 2130837512. Code must not derive one field from another by adding an offset.
     */
    public static final class Drawable {
        /**
         * A field set from a literal like this is a compile-time constant: javac copies the number
         * into every class that uses it. A change here therefore has no effect on already compiled
         * callers until they are recompiled too.
         */
        public static final int abc_btn_check_material = 2130837507;

        public static final int abc_btn_check_to_on_mtrl_000 = 2130837508;

        public static final int abc_btn_check_to_on_mtrl_015 = 2130837509;

        public static final int abc_btn_radio_material = 2130837512;

        public static final int abc_btn_radio_to_on_mtrl_000 = 2130837513;

        public static final int abc_btn_radio_to_on_mtrl_015 = 2130837514;

        public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837515;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837516;

        public static final int abc_cab_background_internal_bg = 2130837517;

        public static final int abc_cab_background_top_material = 2130837518;

        public static final int abc_cab_background_top_mtrl_alpha = 2130837519;

        public static final int abc_edit_text_material = 2130837522;

        public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837526;

        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837528;

        public static final int abc_ic_menu_cut_mtrl_alpha = 2130837529;

        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837531;

        public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837532;

        public static final int abc_ic_menu_share_mtrl_alpha = 2130837533;

        public static final int abc_item_background_holo_dark = 2130837542;

        public static final int abc_item_background_holo_light = 2130837543;

        public static final int abc_list_divider_mtrl_alpha = 2130837544;

        public static final int abc_list_focused_holo = 2130837545;

        public static final int abc_list_longpressed_holo = 2130837546;

        public static final int abc_list_pressed_holo_dark = 2130837547;

        public static final int abc_list_pressed_holo_light = 2130837548;

        public static final int abc_list_selector_background_transition_holo_dark = 2130837549;

        public static final int abc_list_selector_background_transition_holo_light = 2130837550;

        public static final int abc_list_selector_disabled_holo_dark = 2130837551;

        public static final int abc_list_selector_disabled_holo_light = 2130837552;

        public static final int abc_list_selector_holo_dark = 2130837553;

        public static final int abc_list_selector_holo_light = 2130837554;

        public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837555;

        public static final int abc_popup_background_mtrl_mult = 2130837556;

        public static final int abc_spinner_mtrl_am_alpha = 2130837568;

        public static final int abc_switch_thumb_material = 2130837570;

        public static final int abc_switch_track_mtrl_alpha = 2130837571;

        public static final int abc_tab_indicator_material = 2130837572;

        public static final int abc_tab_indicator_mtrl_alpha = 2130837573;

        public static final int abc_textfield_activated_mtrl_alpha = 2130837581;

        public static final int abc_textfield_default_mtrl_alpha = 2130837582;

        public static final int abc_textfield_search_activated_mtrl_alpha = 2130837583;

        public static final int abc_textfield_search_default_mtrl_alpha = 2130837584;

        public static final int abc_textfield_search_material = 2130837585;

        /**
         * Declared blank and assigned in the static block below, so unlike the literal fields
         * above it is not a constant expression. Its value is read from this class at run time,
         * the read triggers Drawable's static initialization, and it cannot appear as a case label
         * in a switch.
         */
        public static final int round_corner_bg;

        public static final int triangle_bottom;

        public static final int triangle_left;

        public static final int triangle_right;

        /**
         * Each blank final must be assigned exactly once before the static initializer finishes,
         * or compilation fails, so a new blank field here needs a matching line in the block
         * below.
         */
        public static final int triangle_top;

        static {
            // Runs once, when Drawable is initialized. These five assignments are the only writes
            // to the blank fields, which then keep their values for the life of the class.
            round_corner_bg = 2130839050;
            triangle_bottom = 2130839286;
            triangle_left = 2130839287;
            triangle_right = 2130839288;
            // The order of these assignments does not matter, because no assignment reads another
            // field.
            triangle_top = 2130839289;
        }
    }

    /**
     * Values in Id are not in declaration order. For example, action_bar is 2131689597 while the
     * next field, action_bar_activity_content, is 2131689472, so the alphabetical order of the
     * names says nothing about numeric order.
     */
    public static final class Id {
        public static final int action_bar = 2131689597;

        public static final int action_bar_activity_content = 2131689472;

        public static final int action_bar_container = 2131689596;

        public static final int action_bar_root = 2131689592;

        public static final int action_bar_spinner = 2131689473;

        public static final int action_bar_subtitle = 2131689565;

        public static final int action_bar_title = 2131689564;

        public static final int action_context_bar = 2131689598;

        public static final int action_menu_divider = 2131689474;

        public static final int action_menu_presenter = 2131689475;

        public static final int action_mode_bar = 2131689594;

        public static final int action_mode_bar_stub = 2131689593;

        public static final int action_mode_close_button = 2131689566;

        public static final int activity_chooser_view_content = 2131689567;

        public static final int always = 2131689541;

        public static final int beginning = 2131689534;

        public static final int checkbox = 2131689588;

        public static final int collapseActionView = 2131689542;

        public static final int decor_content_parent = 2131689595;

        public static final int default_activity_button = 2131689570;

        public static final int disableHome = 2131689489;

        public static final int edit_query = 2131689599;

        public static final int end = 2131689513;

        public static final int expand_activities_button = 2131689568;

        public static final int expanded_menu = 2131689587;

        public static final int home = 2131689478;

        public static final int homeAsUp = 2131689490;

        public static final int icon = 2131689572;

        public static final int ifRoom = 2131689543;

        public static final int image = 2131689569;

        public static final int listMode = 2131689486;

        public static final int list_item = 2131689571;

        public static final int middle = 2131689535;

        public static final int never = 2131689544;

        public static final int none = 2131689491;

        public static final int normal = 2131689487;

        public static final int progress_circular = 2131689481;

        public static final int progress_horizontal = 2131689482;

        public static final int radio = 2131689590;

        public static final int search_badge = 2131689601;

        public static final int search_bar = 2131689600;

        public static final int search_button = 2131689602;

        public static final int search_close_btn = 2131689607;

        public static final int search_edit_frame = 2131689603;

        public static final int search_go_btn = 2131689609;

        public static final int search_mag_icon = 2131689604;

        public static final int search_plate = 2131689605;

        public static final int search_src_text = 2131689606;

        public static final int search_voice_btn = 2131689610;

        public static final int shortcut = 2131689589;

        public static final int showCustom = 2131689492;

        public static final int showHome = 2131689493;

        public static final int showTitle = 2131689494;

        public static final int split_action_bar = 2131689483;

        public static final int submit_area = 2131689608;

        public static final int tabMode = 2131689488;

        public static final int title = 2131689573;

        public static final int up = 2131689484;

        public static final int useLogo = 2131689495;

        public static final int withText = 2131689545;

        public static final int wrap_content = 2131689507;

        /**
         * Same split as in Drawable: the five fields from ivTriangle to shape_id are blank finals
         * set in the static block below. They are read at run time and cannot be used as switch
         * labels, while every literal field above is inlined where it is used.
         */
        public static final int ivTriangle;

        public static final int llContent;

        public static final int rlOutsideBackground;

        public static final int rlParentForAnimate;

        public static final int shape_id;

        static {
            // Assigned in a different order from the declarations, which Java allows because each
            // blank final needs only one assignment. Note that rlOutsideBackground (2131690039)
            // and rlParentForAnimate (2131690040) are numerically below ivTriangle (2131690041).
            ivTriangle = 2131690041;
            llContent = 2131690042;
            rlOutsideBackground = 2131690039;
            rlParentForAnimate = 2131690040;
            shape_id = 2131690287;
        }
    }

    /**
     * Follows the same pattern with a single blank field, layout_dialog, declared between literal
     * fields. Its place in the declaration list has no effect on when it is assigned.
     */
    public static final class Layout {
        public static final int abc_action_bar_title_item = 2130903040;

        public static final int abc_action_bar_up_container = 2130903041;

        public static final int abc_action_bar_view_list_nav_layout = 2130903042;

        public static final int abc_action_menu_item_layout = 2130903043;

        public static final int abc_action_menu_layout = 2130903044;

        public static final int abc_action_mode_bar = 2130903045;

        public static final int abc_action_mode_close_item_material = 2130903046;

        public static final int abc_activity_chooser_view = 2130903047;

        public static final int abc_activity_chooser_view_list_item = 2130903048;

        /**
         * The values jump from 2130903048 to 2130903052 here, and again before
         * abc_popup_menu_item_layout, so a value cannot be counted from its neighbours.
         */
        public static final int abc_expanded_menu_layout = 2130903052;

        public static final int abc_list_menu_item_checkbox = 2130903053;

        public static final int abc_list_menu_item_icon = 2130903054;

        public static final int abc_list_menu_item_layout = 2130903055;

        public static final int abc_list_menu_item_radio = 2130903056;

        public static final int abc_popup_menu_item_layout = 2130903058;

        public static final int abc_screen_content_include = 2130903059;

        public static final int abc_screen_simple = 2130903060;

        public static final int abc_screen_simple_overlay_action_mode = 2130903061;

        public static final int abc_screen_toolbar = 2130903062;

        public static final int abc_search_dropdown_item_icons_2line = 2130903063;

        public static final int abc_search_view = 2130903064;

        public static final int layout_dialog;

        public static final int support_simple_spinner_dropdown_item = 2130903298;

        static {
            // Assigns the only blank field in Layout. Reading Layout.layout_dialog is what runs
            // this block, while reading any other Layout field is inlined by the compiler and does
            // not run it.
            layout_dialog = 2130903191;
        }
    }
}
