/*
 * Factories for listeners that change the interface mode by posting an InterfaceModeEvent on the
 * default EventBus. Each listener posts dim or preview-only when a dialog is shown or a slide
 * starts. It posts the normal mode when the dialog is dismissed or the slide stops. Callers attach
 * the returned object to a BaseDialog or slider, and InterfaceModeEvent subscribers react to the
 * posts.
 */
package com.evbeto.android.corecamera.utils;

import com.evbeto.android.corecamera.dialogs.BaseDialog;
import com.evbeto.android.corecamera.events.InterfaceModeEvent;
import com.evbeto.android.corecamera.ui.interfaces.OnSlideEvent;

import de.greenrobot.event.EventBus;

public class Interface {
    public static BaseDialog.DialogListener createDialogDimmer() {
        return new BaseDialog.DialogListener() {
            @Override
            public void onDisplay(BaseDialog dialog) {
                // Uses double-brace initialisation: an anonymous InterfaceModeEvent subclass whose
                // initializer sets the inherited interfaceMode field. Because the posted class is
                // that subclass, InterfaceModeEvent subscribers receive it through EventBus's
                // event-type inheritance.
                EventBus.getDefault().post(new InterfaceModeEvent() {{
                    interfaceMode = INTERFACE_MODE_DIM;
                }});
            }

            @Override
            public void onDismiss(BaseDialog dialog) {
                // The end callback always posts normal rather than restoring an earlier mode. If
                // dialogs or slides overlap, the interface returns to normal as soon as the first
                // one ends.
                EventBus.getDefault().post(new InterfaceModeEvent() {{
                    interfaceMode = INTERFACE_MODE_NORMAL;
                }});
            }
        };
    }

    public static BaseDialog.DialogListener createDialogPreviewOnly() {
        return new BaseDialog.DialogListener() {
            @Override
            public void onDisplay(BaseDialog dialog) {
                EventBus.getDefault().post(new InterfaceModeEvent() {{
                    interfaceMode = INTERFACE_MODE_PREVIEW_ONLY;
                }});
            }

            @Override
            public void onDismiss(BaseDialog dialog) {
                EventBus.getDefault().post(new InterfaceModeEvent() {{
                    interfaceMode = INTERFACE_MODE_NORMAL;
                }});
            }
        };
    }

    /**
     * Same dim and normal pairing as createDialogDimmer, driven by a slider's start and stop
     * instead of a dialog.
     */
    public static OnSlideEvent createSliderDimmer() {
        return new OnSlideEvent() {
            @Override
            public void onSlideStart() {
                EventBus.getDefault().post(new InterfaceModeEvent() {{
                    interfaceMode = INTERFACE_MODE_DIM;
                }});
            }

            @Override
            public void onSlideStop() {
                EventBus.getDefault().post(new InterfaceModeEvent() {{
                    interfaceMode = INTERFACE_MODE_NORMAL;
                }});
            }
        };
    }

    public static OnSlideEvent createSliderPreviewOnly() {
        return new OnSlideEvent() {
            @Override
            public void onSlideStart() {
                EventBus.getDefault().post(new InterfaceModeEvent() {{
                    interfaceMode = INTERFACE_MODE_PREVIEW_ONLY;
                }});
            }

            @Override
            public void onSlideStop() {
                EventBus.getDefault().post(new InterfaceModeEvent() {{
                    interfaceMode = INTERFACE_MODE_NORMAL;
                }});
            }
        };
    }
}
