// Stand-in for card.io (io.card.payment.CreditCard): the card details a CardIOActivity returns.
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class CreditCard implements Parcelable {
	public String cardNumber;
	public int expiryMonth;
	public int expiryYear;
	/** Null when the CVV was not asked for. */
	public String cvv;

	public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv) {
		this.cardNumber = cardNumber;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.cvv = cvv;
	}

	/** A month from 1 to 12 of a four-digit year, not before the current month. */
	public boolean isExpiryValid() {
		Calendar now = Calendar.getInstance();
		int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
		return expiryMonth >= 1 && expiryMonth <= 12 && expiryYear * 12 + expiryMonth >= current;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
		dest.writeInt(expiryMonth);
		dest.writeInt(expiryYear);
		dest.writeString(cvv);
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
		@Override
		public CreditCard createFromParcel(Parcel source) {
			return new CreditCard(source.readString(), source.readInt(), source.readInt(), source.readString());
		}

		@Override
		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
