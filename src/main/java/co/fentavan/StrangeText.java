/*
 * Text view showing "name: count" for a strange counter; it hides itself while the count is zero.
 */
package co.fentavan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class StrangeText extends TextView {

	private static final String DEFAULT_NAME = "Kills";

	private long count;
	private String name;
	
	public StrangeText(Context context) {
		super(context);
	}
	
	/**
	 * A null name falls back to "Kills".
	 */
	public void setName(String name) {
		if(name == null) name = DEFAULT_NAME;
		this.name = name;
		setText(this.name + ": " + count);
		showOrNot();
	}
	
	public void setCount(long count) {
		// Either setter may come first; both default the name, so the text never reads "null: 5".
		if(name == null) name = DEFAULT_NAME;
		this.count = count;
		setText(this.name + ": " + this.count);
		showOrNot();
	}
	
	public void showOrNot() {
		if(count == 0)
			setVisibility(View.GONE);
		else
			setVisibility(View.VISIBLE);
	}

}
