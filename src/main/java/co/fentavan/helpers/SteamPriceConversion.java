/*
 * Converts price strings between five currencies using daily euro reference rates fetched from the
 * ECB XML feed. Rates, the load timestamp, the fetching flag and the pending listener list are all
 * static, so every instance shares one rate table and at most one fetch runs at a time.
 * Constructing an instance either reports loaded rates at once or queues the listener and starts
 * updateRates; an AsyncTask runs loadRates in the background and then notifies the queued
 * listeners on the UI thread. Conversion parses the symbol and number out of a string, multiplies
 * by the table entry and formats the result for the target currency.
 */
package co.fentavan.helpers;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SteamPriceConversion {
 
	public interface OnCurrencyPriceListener {
		public void onLoad(SteamPriceConversion converter);
		
		public void onLoadFail(SteamPriceConversion converter);
	}
	
	/**
	 * Listeners waiting for the first successful load; shared by all instances and emptied after
	 * every fetch, whether it succeeded or not.
	 */
	private static ArrayList<OnCurrencyPriceListener> mListeners;
	
	public static final String CONVERSION_RATES_URL = "http://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml";
	 
	// Supported currencies
    public static final int CURRENCIES_SUPPORTED = 5;
	/**
	 * These constants index both dimensions of CONVERSION_RATES and every parallel array below.
	 */
	public static final int EUR = 0;
	public static final int BRL = 1;
	public static final int USD = 2;
	public static final int GBP = 3;
	public static final int RUB = 4;
	
	// Conversion rates, indexed [from][to]
    public static float[][] CONVERSION_RATES = new float[CURRENCIES_SUPPORTED][CURRENCIES_SUPPORTED];
	
	// Preferences for converting strings
	public static final String[] CURRENCY_SYMBOL = new String[]{"&#8364;", "&#82;&#36; ", "&#36;", "&#163;", " p&#1091;&#1073;."};
	/**
	 * Matched against the currency attribute of the feed's entries in loadRates.
	 */
	public static final String[] CURRENCY_CODES = new String[]{"EUR", "BRL", "USD", "GBP", "RUB"};
	public static final boolean[] CURRENCY_SYMBOL_PLACEMENT_BEFORE = new boolean[]{false, true, true, true, false};
	public static final boolean[] CURRENCY_SEPERATOR_PERIOD = new boolean[]{false, false, true, true, false};
	/**
	 * Zero means rates have never loaded; it is set only after a successful fetch.
	 */
	public static long conversionAgeTimestamp;
	private long mMaxAgeMilli;
	private static boolean mFetching;
	
	public SteamPriceConversion(OnCurrencyPriceListener listener) {
		if(mListeners == null)
			mListeners = new ArrayList<OnCurrencyPriceListener>();
		
		// Default maximum age of 24 hours.
		mMaxAgeMilli = 86400000;
		// Once rates exist the listener is called at once and is never queued, so it will not hear
		// about a later refresh.
		if(isLoaded()) {
			listener.onLoad(this);
			if(isOld() && !isFetching())
				updateRates();
		}
		else {
			mListeners.add(listener);
			if(!isFetching())
				updateRates();
		}
	}
	
	public SteamPriceConversion(OnCurrencyPriceListener listener, long maxAgeMilli) {
		// The delegated constructor checks staleness against the 24-hour default, so staleness is
		// checked again with the caller's age: with a one-hour limit and rates two hours old, only
		// this second check triggers a refresh.
		this(listener);
		mMaxAgeMilli = maxAgeMilli;
		if(isLoaded() && isOld() && !isFetching())
			updateRates();
	}
	
	public boolean isLoaded() {
		return conversionAgeTimestamp != 0;
	}
	
	public boolean isOld() {
		return conversionAgeTimestamp + mMaxAgeMilli < System.currentTimeMillis();
	}
	
	public boolean isFetching() {
		return mFetching;
	}
	
	/**
	 * Strings with no recognised symbol come back trimmed but otherwise unchanged.
	 */
	public String convertCurrency(String priceCurrency, int unitTo) {	
		priceCurrency = priceCurrency.trim();
		int unitFrom = parsePriceUnit(priceCurrency);
		if(unitFrom != -1) {
			float price = parsePrice(priceCurrency, unitFrom);
			priceCurrency = convertToPriceCurrency(price, unitFrom, unitTo);
		}
		
		return priceCurrency;
	}
	
	public int parsePriceUnit(String priceCurrency) {
		// The first symbol found in index order wins, so the order of CURRENCY_SYMBOL decides
		// ambiguous matches.
		for(int i = 0; i < CURRENCIES_SUPPORTED; i++) {
			if(priceCurrency.contains(CURRENCY_SYMBOL[i]))
				return i;
		}
		return -1;
	}
	
	public float parsePrice(String priceCurrency, int unit) {
		String symbol = CURRENCY_SYMBOL[unit];
		String _price = priceCurrency.replace(symbol, "");
		// Comma decimals become periods so Float.parseFloat accepts them; any other leftover text
		// makes it throw NumberFormatException.
		_price = _price.replace(",", ".");
		return Float.parseFloat(_price);
	}
	
	public float convert(float price, int unitFrom, int unitTo) {
		return CONVERSION_RATES[unitFrom][unitTo] * price;
	}
	
	public String parseToPriceCurrency(float price, int unit) {
		// Pattern gives at most two decimals and drops trailing zeros, e.g. 12.50 becomes "12.5"
		// and 3.0 becomes "3"; US symbols keep the decimal point a period before the optional
		// comma swap.
		DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		String priceStr = df.format(price);
		
		boolean symbolBefore = CURRENCY_SYMBOL_PLACEMENT_BEFORE[unit];
		String symbol = CURRENCY_SYMBOL[unit];
		if(symbolBefore)
			priceStr = symbol + priceStr;
		else
			priceStr += symbol;
		
		boolean seperatorComma = !CURRENCY_SEPERATOR_PERIOD[unit];
		if(seperatorComma)
			priceStr = priceStr.replace(".", ",");
		
		return priceStr;
	}
	
	public String convertToPriceCurrency(float price, int unitFrom, int unitTo) {
		float newPrice = convert(price, unitFrom, unitTo);
		return parseToPriceCurrency(newPrice, unitTo);
	}
	
	public void updateRates() {
		mFetching = true;
		AsyncTask<Void,Void,Boolean> loadRatesAsync = new AsyncTask<Void,Void,Boolean>() {
	        @Override
	        protected Boolean doInBackground(Void... params) {
	            boolean updated;
	        	try {
					loadRates();
		            updated = true;
				} catch (IOException e) {
					updated = false;
				}
	        	
	        	return updated;
	        }
	        
	        @Override
	        protected void onPostExecute(Boolean updated) {
	        	if(updated) {
	        		// Listeners are notified only on the first load; a later refresh just moves
	        		// the timestamp.
	        		if(conversionAgeTimestamp == 0) { 
						for(OnCurrencyPriceListener listener : mListeners)
							listener.onLoad(SteamPriceConversion.this);
	        		}
	        		conversionAgeTimestamp = System.currentTimeMillis();
	        	}
	        	else if(!isLoaded()) {
					for(OnCurrencyPriceListener listener : mListeners)
						listener.onLoadFail(SteamPriceConversion.this);
	        	}
	        	
				// Clearing and resetting here, on the UI thread, lets the next constructor queue a
				// listener and start a new fetch.
				mListeners.clear();
            	mFetching = false;
	        }
		};
		
		loadRatesAsync.execute();
	}
	
	private static void loadRates() throws IOException {
        // Runs on the AsyncTask's background thread and writes the shared table in place.
        Document doc = Jsoup.connect(CONVERSION_RATES_URL).get();

        // select conversion rates
        Elements currencies = doc.select("Cube[currency]");
        for (Element currency : currencies) {
        	String unitCode = currency.attr("currency");
        	float rate = Float.parseFloat(currency.attr("rate"));
        	int index = indexOf(unitCode, CURRENCY_CODES);
        	
        	if(index != -1) {
        		// Only the EUR row comes from the feed; a code absent from the feed keeps its
        		// earlier value, zero before the first load.
        		CONVERSION_RATES[EUR][index] = rate;
        	}
        }

        // The derived rows are worked out afresh from the new EUR row.
        for(int i = 1; i < CURRENCIES_SUPPORTED; i++)
        	Arrays.fill(CONVERSION_RATES[i], 0);
        // Fills the table from the EUR row: with EUR→USD 1.1 and EUR→GBP 0.85, USD→EUR is 1/1.1 ≈
        // 0.909, USD→GBP (not yet set either way) is 0.909 × 0.85 ≈ 0.773, and GBP→USD, reached
        // later, is the reciprocal 1/0.773 ≈ 1.294.
        for(int i = 0; i < CURRENCIES_SUPPORTED; i++) {
        	for(int j = 0; j < CURRENCIES_SUPPORTED; j++) {
        		if(i == j) {
        			CONVERSION_RATES[i][j] = 1;
        		}
        		else if(CONVERSION_RATES[i][j] == 0) {
        			if(CONVERSION_RATES[j][i] != 0) {
            			CONVERSION_RATES[i][j] = 1 / CONVERSION_RATES[j][i];
        			}
        			else {
            			CONVERSION_RATES[i][j] = CONVERSION_RATES[i][EUR] * CONVERSION_RATES[EUR][j];
        			}
        		}
        	}
        }
	}
	
	/**
	 * Compares with needle.equals, so needle must not be null.
	 */
	public static<T> int indexOf(T needle, T[] haystack) {
		for(int i = 0; i < haystack.length; i++) {
			if(needle.equals(haystack[i]))
				return i;
		}
		return -1;
	}
	
	/**
	 * Logs one tab-separated row of the rate table per source currency.
	 */
	public void printCurrencyRates() {
		for(int i = 0; i < CURRENCIES_SUPPORTED; i++) {
			String line = "";
			for(int j = 0; j < CURRENCIES_SUPPORTED; j++) {
				line += CONVERSION_RATES[i][j] + "\t\t";
			}
			Log.d("SteamPriceConversion", line);
		}	
	}
}
