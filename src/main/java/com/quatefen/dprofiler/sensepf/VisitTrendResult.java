/*
 * Parses a two-level tree of visit-trend categories: parent categories, each holding detail
 * categories with a score and a percentage. Each level's `from` first delegates to its superclass,
 * then reads its own keys and builds the next level's objects from a JSON array. `to` writes the
 * same keys back recursively through `putDataList`. Absent arrays leave lists null, while absent
 * counts and numbers default to 0 and 0.0.
 */
package com.quatefen.dprofiler.sensepf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザの訪問トレンド.
 */
public class VisitTrendResult extends SimpleResult {
	/* カテゴリデータ件数 */
	public Integer dataCount;
	/** カテゴリツリー情報 */
	public List<VisitTrendParent> parentCategoryList;

	public VisitTrendResult() {}

	public VisitTrendResult(JSONObject json) throws JSONException {
		from(json);
	}
	
	@Override
	public void from(JSONObject json) throws JSONException {
		super.from(json);

		// `dataCount` defaults to 0 and is not compared with the size of `parentCategoryList`.
		dataCount = optInt(json, "dataCount", 0);
		JSONArray trendMap = optJSONArray(json, "parentCategoryList");
		// Without a "parentCategoryList" array the field stays null, so callers must handle null
		// as well as an empty list.
		if (trendMap != null) {
			parentCategoryList = new ArrayList<VisitTrendParent>();
			for (int i=0, max=trendMap.length(); i<max; i++) {
				// A non-object array element throws `JSONException`, ending the parse of the whole
				// result.
				JSONObject argsJson = trendMap.getJSONObject(i);
				parentCategoryList.add(new VisitTrendParent(argsJson));
			}
		}
	}
	
	@Override
	public JSONObject to(JSONObject json) throws JSONException {
		json = super.to(json);
		
		putInt(json, "dataCount", dataCount);
		putDataList(json, "parentCategoryList", parentCategoryList);
		return json;
	}

	/**
	 * カテゴリツリー情報.
	 */
	public static class VisitTrendParent extends AbsData {
		/** 大カテゴリID */
		public String parentCategoryId;
		/** 大カテゴリ名 */
		public String parentCategoryName;
		/** 詳細カテゴリ情報 */
		public List<VisitTrend> categoryList;

		public VisitTrendParent() {}

		public VisitTrendParent(JSONObject json) throws JSONException {
			from(json);
		}
		
		@Override
		public void from(JSONObject json) throws JSONException {
			super.from(json);

			parentCategoryId = optString(json, "parentCategoryId");
			parentCategoryName = optString(json, "parentCategoryName");
			// The nested array is parsed the same way: each object becomes a `VisitTrend`, and a
			// missing key leaves `categoryList` null.
			JSONArray trendMap = optJSONArray(json, "categoryList");
			if (trendMap != null) {
				categoryList = new ArrayList<VisitTrend>();
				for (int i=0, max=trendMap.length(); i<max; i++) {
					JSONObject argsJson = trendMap.getJSONObject(i);
					categoryList.add(new VisitTrend(argsJson));
				}
			}
		}
		
		@Override
		public JSONObject to(JSONObject json) throws JSONException {
			json = super.to(json);
			
			putString(json, "parentCategoryId", parentCategoryId);
			putString(json, "parentCategoryName", parentCategoryName);
			putDataList(json, "categoryList", categoryList);
			return json;
		}
	}
	
	/**
	 * 詳細カテゴリ情報.
	 */
	public static class VisitTrend extends AbsData {
		/** カテゴリID */
		public String categoryId;
		/** カテゴリ名 */
		public String categoryName;
		/** 関心スコア */
		public Double score;
		/** スコア割合 */
		public Double percentage;

		public VisitTrend(JSONObject json) throws JSONException {
			from(json);
		}
		
		@Override
		public void from(JSONObject json) throws JSONException {
			super.from(json);

			categoryId = optString(json, "categoryId");
			categoryName = optString(json, "categoryName");
			// Both values default to 0.0, so after parsing, a missing score cannot be told apart
			// from a real score of zero.
			score = optDouble(json, "score", 0.0d);
			percentage = optDouble(json, "percentage", 0.0d);
		}
		
		@Override
		public JSONObject to(JSONObject json) throws JSONException {
			json = super.to(json);
			
			// Key names match the ones read in `from`, so a parsed object written here yields the
			// same keys.
			putString(json, "categoryId", categoryId);
			putString(json, "categoryName", categoryName);
			putDouble(json, "score", score);
			putDouble(json, "percentage", percentage);
			return json;
		}
	}

}
