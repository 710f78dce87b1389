package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import ui.settings.BaseSettingsPanel;
import ui.settings.DismissCallback;

public class DismissablePopup extends PopupWindow {

	public interface PopupOwner {

  }

	public PopupOwner owner;

	public DismissablePopup(View view, int width, int height, boolean focusable) {
		super(view, width, height, focusable);
	}

	public int getMeasuredContentHeight() {
		return getContentView().getMeasuredHeight();
	}

	public int getMeasuredContentWidth() {
		return getContentView().getMeasuredWidth();
	}

	/**
	 * If the owner's panel is open, its exit animation runs first and the popup stays open.
	 * The open flag is cleared first, so the later dismiss() goes straight through. If no animation
	 * starts, the listener is told and the popup closes now.
	 */
	@Override
	public void dismiss() {
		if (this.owner != null) {
			BaseSettingsPanel baseSettingsPanel = (BaseSettingsPanel)owner;
			if(baseSettingsPanel.open) {
				baseSettingsPanel.open = false;
				if (!baseSettingsPanel.animateReveal(baseSettingsPanel.contentView, false
					, new DismissCallback(baseSettingsPanel))) {
					if (baseSettingsPanel.popupListener != null) {
						baseSettingsPanel.popupListener.onPopupDismissed(baseSettingsPanel);
					}
				} else {
					return;
				}
			}
		}
		super.dismiss();
	}
}
