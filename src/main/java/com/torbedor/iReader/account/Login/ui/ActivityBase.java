/*
 * Adds nothing to TingActivityBase; it only gives this package its own base type.
 */
package com.torbedor.iReader.account.Login.ui;

import com.torbedor.ting.base.activity.TingActivityBase;

public class ActivityBase extends TingActivityBase {


}
