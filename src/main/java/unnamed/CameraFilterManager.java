/*
 * Keeps the app-wide list of camera filters and persists it as JSON in a preference cache. The
 * constructor builds a built-in default list, replaces it with the stored list when one exists and
 * passes a shape check, then drops stored entries whose name or icon is unusable and writes the
 * result back. Callers reach the list through the lazily created singleton, and name lookups also
 * go through that singleton.
 */
package unnamed;

import android.content.Context;

import com.sytetix.beautyui.secnewui.filter.CameraFilterItem;
import com.misanix.photoeditor.teamone.R;
import com.misanix.photoeditor.teamone.application.InstaCameraApplication;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraFilterManager {

	/**
	 * Starts as the built-in defaults and is replaced wholesale by a successfully parsed stored
	 * list; saveFilters serializes whatever this holds.
	 */
	public ArrayList<CameraFilterItem> filters = new ArrayList<CameraFilterItem>();
	public ArrayList<CameraFilterItem> recommendFilters = new ArrayList<CameraFilterItem>();

	private static CameraFilterManager instance;
	private String commonFilterKey = "cameraFilterCommon";
	private String recommendFilterKey = "cameraFilterRecommend";
	private String tag = "CameraFilterManager";
	/**
	 * Becomes false as soon as any value is stored under the common key, even when that value
	 * fails validation and the defaults stay in place.
	 */
	public boolean usingDefaults = true;
	/**
	 * Built from the application context at field initialization, so that context must be set
	 * before the first instance is created; createDefaultFilters relies on it too.
	 */
	private PreferenceCache cache = new PreferenceCache(InstaCameraApplication.appContext, "CameraFilter");

	/**
	 * The first call runs the constructor, which reads from and writes to the preference cache
	 * before returning.
	 */
	public static CameraFilterManager getInstance() {
		if (CameraFilterManager.instance == null) {
			CameraFilterManager.instance = new CameraFilterManager();
		}
		return CameraFilterManager.instance;
	}

	/**
	 * Order matters: the defaults are in place before loading, so a missing, malformed or
	 * unparsable stored value leaves a usable list. The final save then persists the current list.
	 * On a first run this writes the defaults, and later it rewrites the pruned stored list.
	 */
	public CameraFilterManager() {
		filters = createDefaultFilters();
		loadFilters();
		saveFilters();
	}

	/// from name search filter
	public CameraFilterItem findFilterByName(String filterNameKey) {
		ArrayList<CameraFilterItem> filters = CameraFilterManager.getInstance().filters;
		if (filters != null) {
			for (int i = 0; i < filters.size(); i++) {
				CameraFilterItem filter = filters.get(i);
				if (null != filter && filter.filterName.equalsIgnoreCase(filterNameKey)) {
					return filter;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Checks only that the text is a non-empty JSON array whose first element has all twelve
	 * expected keys; later elements are not inspected. An empty array such as "[]" fails, so a
	 * stored empty list is ignored and the defaults remain. Parse errors are logged and also yield
	 * false.
	 */
	private boolean isValidFilterJson(String filterJson) {
		try {
			JSONArray filterJsonArray = new JSONArray(filterJson);
			if (filterJsonArray.length() > 0) {
				JSONObject filter0JsonObject = filterJsonArray.getJSONObject(0);
				if (filter0JsonObject.has("filterName") &&
						filter0JsonObject.has("filterType") &&
						filter0JsonObject.has("filterstate") &&
						filter0JsonObject.has("iconPath") &&
						filter0JsonObject.has("isBaffle") &&
						filter0JsonObject.has("isRecommented") &&
						filter0JsonObject.has("isSelected") &&
						filter0JsonObject.has("hasBlur") &&
						filter0JsonObject.has("hasVignette") &&
						filter0JsonObject.has("softenStatus") &&
						filter0JsonObject.has("groupType") &&
						filter0JsonObject.has("filterLevel")
						) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			return false;
		}
	}

	private void loadFilters() {
		// The JsonValueType argument selects how the cache reads the value, which is then treated
		// as a JSON string.
		Object retrievedValue = cache.get(commonFilterKey, new JsonValueType());
		if (null != retrievedValue) {
			usingDefaults = false;
			String filterListJson = (String) retrievedValue;
			if (isValidFilterJson(filterListJson)) {
				Gson gson = new Gson();
				try {
					// If Gson throws here, the assignment never happens, so the defaults remain;
					// the stored key is removed and the constructor then saves the defaults in its
					// place.
					this.filters = gson.fromJson(filterListJson, new TypeToken<List<CameraFilterItem>>() {
					}.getType());
					// Drop stored filters without a name or icon, or whose icon can no longer be loaded
					List<CameraFilterItem> invalidFilters = new ArrayList<CameraFilterItem>();
					// A filter can be added twice, once for an empty name and once for a missing
					// icon asset; removing it a second time just finds nothing.
					for (int i = 0; i < this.filters.size(); i++) {
						CameraFilterItem filter = this.filters.get(i);
						if (filter.filterName == null || filter.filterName.length() == 0 || null == filter.iconPath || filter.iconPath.length() <= 0) {
							invalidFilters.add(filter);
						}
						// A non-null icon path is also checked by trying to load it as an asset
						// bitmap, so entries pointing at assets that no longer exist are dropped.
						if (null != filter.iconPath && null == BitmapUtils.loadAssetBitmap(filter.iconPath)) {
							invalidFilters.add(filter);
						}
					}
					if (null != invalidFilters && invalidFilters.size() > 0) {
						// Removal happens after the scan so that deleting entries does not shift
						// the indices the scan is walking.
						for (int i = 0; i < invalidFilters.size(); i++) {
							this.filters.remove(invalidFilters.get(i));
						}
					}
				} catch (JsonSyntaxException cex) {
					cache.remove(commonFilterKey);
				}
			}
		}
	}

	/**
	 * Serializes the whole current list under the common key. A failure while writing is only
	 * logged, and the in-memory list is left unchanged.
	 */
	public void saveFilters() {
		Gson gson = new Gson();
		String filterListJson = gson.toJson(this.filters);
		try {
			cache.put(commonFilterKey, filterListJson, new JsonValueType());
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}

	/**
	 * Builds fourteen defaults, each with an icon under filtericon/, a strength between 0.7 and
	 * 1.0 and needSetLevel set. Names come from string resources, so they follow the locale at
	 * creation time. Once saved, the stored names keep that wording, and findFilterByName matches
	 * against it.
	 */
	private ArrayList<CameraFilterItem> createDefaultFilters() {
		ArrayList<CameraFilterItem> cameraFilterList = new ArrayList<CameraFilterItem>();
		Context context = InstaCameraApplication.appContext;
		CameraFilterItem filterNatural = new CameraFilterItem();
		filterNatural.filterName = context.getResources().getString(R.string.Natural);
        filterNatural.iconPath = "filtericon/filter_natural.jpg";
		filterNatural.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_MF1;
		filterNatural.filterLevel = 0.7f;
		filterNatural.needSetLevel = true;
		cameraFilterList.add(filterNatural);

		CameraFilterItem filterLatte = new CameraFilterItem();
		filterLatte.filterName = context.getResources().getString(com.karumi.dexter.R.drawable.abc_textfield_search_activated_mtrl_alpha);
        filterLatte.iconPath = "filtericon/filter_latte.jpg";
		filterLatte.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGBAI;
		filterLatte.filterLevel = 0.7f;
		filterLatte.needSetLevel = true;
		cameraFilterList.add(filterLatte);

		CameraFilterItem filterHaze = new CameraFilterItem();
		filterHaze.filterName = context.getResources().getString(R.string.haze);
        filterHaze.iconPath = "filtericon/filter_haze.jpg";
		filterHaze.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_MENGLONG;
		filterHaze.filterLevel = 0.7f;
		filterHaze.needSetLevel = true;
		cameraFilterList.add(filterHaze);

		CameraFilterItem filterSweet = new CameraFilterItem();
		filterSweet.filterName = context.getResources().getString(R.string.sweet);
        filterSweet.iconPath = "filtericon/filter_sweet.jpg";
		filterSweet.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_TIANMI;
		filterSweet.filterLevel = 0.7f;
		filterSweet.needSetLevel = true;
		cameraFilterList.add(filterSweet);

		CameraFilterItem filterSex = new CameraFilterItem();
		filterSex.filterName = context.getResources().getString(R.string.ab_color);
        filterSex.iconPath = "filtericon/filter_sex.jpg";
		filterSex.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO;
		filterSex.filterLevel = 0.8f;
		filterSex.needSetLevel = true;
		cameraFilterList.add(filterSex);

		CameraFilterItem filterJuicy = new CameraFilterItem();
		filterJuicy.filterName = context.getResources().getString(com.karumi.dexter.R.drawable.abc_textfield_activated_mtrl_alpha);
        filterJuicy.iconPath = "filtericon/filter_juicy.jpg";
		filterJuicy.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_ABAO_LIBRA;
		filterJuicy.filterLevel = 0.7f;
		filterJuicy.needSetLevel = true;
		cameraFilterList.add(filterJuicy);

		CameraFilterItem filterSummer = new CameraFilterItem();
		filterSummer.filterName = context.getResources().getString(R.string.Summer);
        filterSummer.iconPath = "filtericon/filter_summer.jpg";
		filterSummer.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIARI;
		filterSummer.filterLevel = 0.7f;
		filterSummer.needSetLevel = true;
		cameraFilterList.add(filterSummer);

		CameraFilterItem filterFresh = new CameraFilterItem();
		filterFresh.filterName = context.getResources().getString(com.karumi.dexter.R.drawable.abc_text_select_handle_right_mtrl_light);
        filterFresh.iconPath = "filtericon/filter_fresh.jpg";
		filterFresh.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGXIN;
		filterFresh.filterLevel = 0.8f;
		filterFresh.needSetLevel = true;
		cameraFilterList.add(filterFresh);

		CameraFilterItem filterCrisp = new CameraFilterItem();
		filterCrisp.filterName = context.getResources().getString(com.karumi.dexter.R.drawable.notification_action_background);
        filterCrisp.iconPath = "filtericon/filter_crisp.jpg";
		filterCrisp.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_QINGSHUANG;
		filterCrisp.filterLevel = 0.8f;
		filterCrisp.needSetLevel = true;
		cameraFilterList.add(filterCrisp);

		CameraFilterItem filterPole = new CameraFilterItem();
		filterPole.filterName = context.getResources().getString(R.string.pole);
        filterPole.iconPath = "filtericon/filter_pole.jpg";
		filterPole.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LIANGLI;
		filterPole.filterLevel = 0.8f;
		filterPole.needSetLevel = true;
		cameraFilterList.add(filterPole);

		CameraFilterItem filterMorning = new CameraFilterItem();
		filterMorning.filterName = context.getResources().getString(R.string.morning);
        filterMorning.iconPath = "filtericon/filter_morning.jpg";
		filterMorning.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_XIAOQINGXIN;
		filterMorning.filterLevel = 0.8f;
		filterMorning.needSetLevel = true;
		cameraFilterList.add(filterMorning);

		CameraFilterItem filterWarm = new CameraFilterItem();
		filterWarm.filterName = context.getResources().getString(R.string.Warm);
        filterWarm.iconPath = "filtericon/filter_warm.jpg";
		filterWarm.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_LUANFENG;
		filterWarm.filterLevel = 0.7f;
		filterWarm.needSetLevel = true;
		cameraFilterList.add(filterWarm);

		CameraFilterItem filterSerene = new CameraFilterItem();
		filterSerene.filterName = context.getResources().getString(R.string.serene);
        filterSerene.iconPath = "filtericon/filter_serene.jpg";
		filterSerene.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_JINGMI;
		filterSerene.filterLevel = 0.9f;
		filterSerene.needSetLevel = true;
		cameraFilterList.add(filterSerene);

		CameraFilterItem filterBW = new CameraFilterItem();
		filterBW.filterName = context.getResources().getString(com.karumi.dexter.R.drawable.abc_text_select_handle_left_mtrl_light);
        filterBW.iconPath = "filtericon/filter_bw.jpg";
		filterBW.filterType = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_HEIBAI;
		// Black-and-white is the only default applied at full strength, 1.0.
		filterBW.filterLevel = 1.0f;
		filterBW.needSetLevel = true;
		cameraFilterList.add(filterBW);
		return cameraFilterList;
	}

}
