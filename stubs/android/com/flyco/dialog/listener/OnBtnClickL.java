// Stand-in for FlycoDialog's OnBtnClickL (no package registry serves that library).
package com.flyco.dialog.listener;

/** Click on one button of a NormalDialog. */
public interface OnBtnClickL {
    void onBtnClick();
}
