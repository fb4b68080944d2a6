/*
 * Collects the settings of a product search refinement: a keyword, a category id, a sort method, a
 * category facet and eight lists of values, one for each pf_ key. Gson maps each field to the JSON
 * key in its annotation, and the public constants repeat those same key strings. The constructor
 * sets every string to empty and every list to an empty list. Most getters also return the same
 * empty value when the field has been set to null.
 */
package de.dordefen.model.filter;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Refine {

	/**
	 * Each constant equals the SerializedName key of one field below. When a key changes, change
	 * both the annotation and its constant, or the two will no longer agree.
	 */
	public static final String CATEGORY_ID = "category_id";
	public static final String CAT_FACET = "catfacet";
	public static final String SEARCH_QUERY_KEYWORD = "search_query_keyword";
	public static final String SORT_METHOD = "sortMethod";
	public static final String PF_MANUFACTURER = "pf_manufacturer";
	public static final String PF_MARK = "pf_marke";
	public static final String PF_CATEGORY = "pf_category";
	public static final String PF_ORIGIN = "pf_herkunft";
	public static final String PF_ALLERGY = "pf_allergie";
	public static final String PF_TYPE_OF_PACKAGING = "pf_verpackungsart";
	/**
	 * Both strings must stay equal, character for character, to the annotations on
	 * pfMultiAttributeFacet1List and pfMultiAttributeFacet2List.
	 */
	public static final String PF_MULTI_ATTRIBUTE_FACET_1 = "pf_m53d796172beb7";
	public static final String PF_MULTI_ATTRIBUTE_FACET_2 = "pf_m53d7961218681";
	
	@SerializedName("search_query_keyword")
	private String searchQueryKeyword;
	
	@SerializedName("category_id")
	private String categoryId;
	
	@SerializedName("sortMethod")
	private String sortMethod;
	
	@SerializedName("catfacet")
	private String catFacet;
	
	/**
	 * Each pf_ field is a list, so one key can carry several values at once; the default is an
	 * empty list, not null.
	 */
	@SerializedName("pf_manufacturer")
	private ArrayList<String> pfManufacturerList;
	
	@SerializedName("pf_marke")
	private ArrayList<String> pfMarkList;
	
	@SerializedName("pf_category")
	private ArrayList<String> pfCategoryList;
	
	@SerializedName("pf_herkunft")
	private ArrayList<String> pfOriginList;
	
	@SerializedName("pf_allergie")
	private ArrayList<String> pfAllergyList;
	
	@SerializedName("pf_verpackungsart")
	private ArrayList<String> pfTypeOfPackagingList;
	
	@SerializedName("pf_m53d796172beb7")
	private ArrayList<String> pfMultiAttributeFacet1List;
	
	@SerializedName("pf_m53d7961218681")
	private ArrayList<String> pfMultiAttributeFacet2List;
	
	public Refine() {
		this.searchQueryKeyword = "";
		this.categoryId = "";
		this.sortMethod = "";
		this.catFacet = "";
		this.pfManufacturerList = new ArrayList<>();
		this.pfMarkList = new ArrayList<>();
		this.pfCategoryList = new ArrayList<>();
		this.pfOriginList = new ArrayList<>();
		this.pfAllergyList = new ArrayList<>();
		this.pfTypeOfPackagingList = new ArrayList<>();
		this.pfMultiAttributeFacet1List = new ArrayList<>();
		this.pfMultiAttributeFacet2List = new ArrayList<>();
	}

	/**
	 * A null given to the setter or read from a JSON null comes back here as an empty string.
	 */
	public String getSearchQueryKeyword() {
		return searchQueryKeyword == null ? "" : searchQueryKeyword;
	}

	public void setSearchQueryKeyword(String searchQueryKeyword) {
		this.searchQueryKeyword = searchQueryKeyword;
	}

	public String getCategoryId() {
		return categoryId == null ? "" : categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getSortMethod() {
		return sortMethod == null ? "" : sortMethod;
	}

	public void setSortMethod(String sortMethod) {
		this.sortMethod = sortMethod;
	}

	/**
	 * Returns the stored value as it is, so after setCatFacet(null) or a JSON null this method
	 * yields null.
	 */
	public String getCatFacet() {
		return catFacet;
	}

	public void setCatFacet(String catFacet) {
		this.catFacet = catFacet;
	}

	/**
	 * As with each list getter in this class, a null field yields a new empty list that is not
	 * stored. Adding to that list does not change this object, so call the setter first to install
	 * a list.
	 */
	public ArrayList<String> getPfManufacturerList() {
		return pfManufacturerList == null ? new ArrayList<String>() : pfManufacturerList;
	}

	public void setPfManufacturerList(ArrayList<String> pfManufacturerList) {
		this.pfManufacturerList = pfManufacturerList;
	}

	public ArrayList<String> getPfMarkList() {
		return pfMarkList == null ? new ArrayList<String>() : pfMarkList;
	}

	public void setPfMarkList(ArrayList<String> pfMarkList) {
		this.pfMarkList = pfMarkList;
	}

	public ArrayList<String> getPfCategoryList() {
		return pfCategoryList == null ? new ArrayList<String>() : pfCategoryList;
	}

	public void setPfCategoryList(ArrayList<String> pfCategoryList) {
		this.pfCategoryList = pfCategoryList;
	}

	public ArrayList<String> getPfOriginList() {
		return pfOriginList == null ? new ArrayList<String>() : pfOriginList;
	}

	public void setPfOriginList(ArrayList<String> pfOriginList) {
		this.pfOriginList = pfOriginList;
	}

	public ArrayList<String> getPfAllergyList() {
		return pfAllergyList == null ? new ArrayList<String>() : pfAllergyList;
	}

	public void setPfAllergyList(ArrayList<String> pfAllergyList) {
		this.pfAllergyList = pfAllergyList;
	}

	public ArrayList<String> getPfTypeOfPackagingList() {
		return pfTypeOfPackagingList == null ? new ArrayList<String>() : pfTypeOfPackagingList;
	}

	public void setPfTypeOfPackagingList(ArrayList<String> pfTypeOfPackagingList) {
		this.pfTypeOfPackagingList = pfTypeOfPackagingList;
	}

	public ArrayList<String> getPfMultiAttributeFacet1List() {
		return pfMultiAttributeFacet1List == null ? new ArrayList<String>() : pfMultiAttributeFacet1List;
	}

	public void setPfMultiAttributeFacet1List(ArrayList<String> pfMultiAttributeFacet1List) {
		this.pfMultiAttributeFacet1List = pfMultiAttributeFacet1List;
	}

	/**
	 * The second multi-attribute facet follows the same null rule as the other list getters.
	 */
	public ArrayList<String> getPfMultiAttributeFacet2List() {
		return pfMultiAttributeFacet2List == null ? new ArrayList<String>() : pfMultiAttributeFacet2List;
	}

	public void setPfMultiAttributeFacet2List(ArrayList<String> pfMultiAttributeFacet2List) {
		this.pfMultiAttributeFacet2List = pfMultiAttributeFacet2List;
	}
}
