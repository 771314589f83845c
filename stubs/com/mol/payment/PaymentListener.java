// Stand-in for MOL's payment SDK (com.mol.payment.PaymentListener): not the real SDK; only the
// member MolstorePay uses.
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {

	void onBack(int action, Bundle resultdata);
}
