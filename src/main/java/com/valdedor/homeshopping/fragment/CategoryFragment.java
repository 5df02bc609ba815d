/*
 * Shows one category's best-selling products and its sub-categories, both fetched when the view is
 * created, using the integer "id" from the fragment arguments. onCreateView inflates the layout,
 * and initControls binds the views and starts both requests without waiting on either. Each
 * callback hides its loader, parses the JSON array reply into models and fills its own container.
 * Tapping a sub-category opens a new CategoryActivity one level deeper, and an empty sub-category
 * reply replaces the host screen with the product list for this category.
 */
package com.valdedor.homeshopping.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.valdedor.homeshopping.R;
import com.valdedor.homeshopping.activity.CategoryActivity;
import com.valdedor.homeshopping.activity.CategoryProductActivity;
import com.valdedor.homeshopping.model.CategoryItemInterface;
import com.valdedor.homeshopping.model.CategoryModel;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.util.Constant;
import com.valdedor.homeshopping.util.RestClient;
import com.valdedor.homeshopping.widget.CategoryItem;
import com.valdedor.homeshopping.widget.CustomTextView;
import com.valdedor.homeshopping.widget.ProductItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoryFragment extends Fragment implements CategoryItemInterface {
	private View root;
	private ProgressBar sellerLoader, categoryLoader;
	private CustomTextView sellerError, categoryError;
	private LinearLayout sellerContainer, categoryContainer;
	/**
	 * Category id read from the arguments; it is sent with both requests and forwarded when
	 * switching to the product list.
	 */
	private int id;
	/**
	 * Rebuilt from scratch on each OK response and null until the first one arrives.
	 */
	private List<CategoryModel> categories;
	private List<ProductModel> bestSellerProducts;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null parent, the layout_* attributes on the layout's root element are not
		// applied.
		root = inflater.inflate(R.layout.fragment_category, null);
		initControls();
		return root;
	}

	private void initControls() {
		sellerLoader = (ProgressBar)root.findViewById(R.id.sellerLoader);
		categoryLoader = (ProgressBar)root.findViewById(R.id.categoryLoader);
		sellerError = (CustomTextView)root.findViewById(R.id.sellerError);
		categoryError = (CustomTextView)root.findViewById(R.id.categoryError);
		sellerContainer = (LinearLayout)root.findViewById(R.id.sellerContainer);
		categoryContainer = (LinearLayout)root.findViewById(R.id.categoryContainer);
		
		// Requires an arguments bundle; getInt gives 0 when "id" is absent.
		id = getArguments().getInt("id");
		// The two requests run independently and touch separate views, so either may finish first.
		getBestSellers();
		getCategories();		
	}

	private void getCategories() {
		// Only the loader shows until the reply arrives.
		categoryError.setVisibility(View.GONE);
		categoryLoader.setVisibility(View.VISIBLE);
		categoryContainer.setVisibility(View.GONE);
		RestClient.get().getSubCategories(id, new Callback<JsonElement>() {
			
			@Override
			public void success(JsonElement result, Response response) {
				// A reply that lands after the screen was left has nowhere to go.
				if (getActivity() == null) return;
				categoryLoader.setVisibility(View.GONE);
				// Any status other than Constant.REQUEST_OK skips parsing and shows the error
				// text.
				if (response.getStatus() == Constant.REQUEST_OK) {					
		            try {
		            	// Created before parsing, so the finally block below always has a list to
		            	// check.
		            	categories = new ArrayList<CategoryModel>();
		            	JSONArray arr = new JSONArray(result.toString());
		            	for (int i = 0; i < arr.length(); i++) {
		            		JSONObject obj = arr.getJSONObject(i);
		            		CategoryModel model = new CategoryModel();
		            		model.setName(obj.getString("catdisplayname"));
		            		model.setId(obj.getInt("categoryid"));
		            		categories.add(model);
		            	}
		            } catch (Exception e) {
		            	// whatever was parsed before the error is still shown below
		            } finally {
		            	// no sub-categories: open the product list of this category instead
		            	if (categories.size() > 0) {
							categoryError.setVisibility(View.GONE);
							categoryContainer.setVisibility(View.VISIBLE);
							// Clears rows from any earlier reply so they are not duplicated.
							categoryContainer.removeAllViews();
							for (CategoryModel item : categories) {
								try {
									CategoryItem categoryItem = getCategoryItem(item);
									// A row that throws while being built is skipped and the
									// remaining rows are still added.
									categoryContainer.addView(categoryItem); 
								} catch (Exception ex) {}		
							}
						} else {
							// For example, a reply of [] gives size 0, so this screen is swapped
							// for the product list with the same title and id, and finish removes
							// it from the back stack.
							Intent i = new Intent(getActivity(), CategoryProductActivity.class);
							i.putExtra("title", getArguments().getString("title"));
							i.putExtra("id", id);
							getActivity().startActivity(i);
							getActivity().finish();
						}
		            }
				} else {
					categoryError.setVisibility(View.VISIBLE);					
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				
			}
		});
	}

	/**
	 * Registers this fragment as the row's click handler, so taps arrive in onClick below.
	 */
	private CategoryItem getCategoryItem(CategoryModel item) {
		CategoryItem itemView = new CategoryItem(getActivity());
		itemView.setItem(item);
		itemView.setOnClick(this);
		return itemView;
	}

	private void getBestSellers() {
		sellerLoader.setVisibility(View.VISIBLE);
		sellerError.setVisibility(View.GONE);
		sellerContainer.setVisibility(View.GONE);
		// Sends the fixed arguments 1, 10 and "popular", the literal strings "null", and this
		// category's id.
		RestClient.get().topseller(1, 10, "popular", id, "null", "null", new Callback<JsonElement>() {

			@Override
			public void success(JsonElement result, Response response) {
				sellerLoader.setVisibility(View.GONE);
				if (response.getStatus() == Constant.REQUEST_OK) {					
		            try {
		            	bestSellerProducts = new ArrayList<ProductModel>();
		            	JSONArray arr = new JSONArray(result.toString());
		            	for (int i = 0; i < arr.length(); i++) {
		            		// Each array element is handed whole to the ProductModel constructor.
		            		bestSellerProducts.add(new ProductModel(arr.getJSONObject(i)));
		            	}
		            } catch (Exception e) {
		            	// whatever was parsed before the error is still shown below
		            } finally {
		            	if (bestSellerProducts.size() > 0) {
							sellerError.setVisibility(View.GONE);
							sellerContainer.setVisibility(View.VISIBLE);
							sellerContainer.removeAllViews();
							for (ProductModel item : bestSellerProducts) {
								try {
									ProductItem itemView = new ProductItem(getActivity());
									itemView.setItem(item);
									sellerContainer.addView(itemView); 
								} catch (Exception ex) {}		
							}
						} else {
							// Unlike the sub-category list, an empty best-seller list only shows
							// the error text.
							sellerError.setVisibility(View.VISIBLE);
							sellerContainer.setVisibility(View.GONE);
						}
		            }
				} else {
					sellerError.setVisibility(View.VISIBLE);					
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				
			}
		});
	}

	@Override
	public void onClick(CategoryModel item) {
		// Passes the tapped item's id and its name as the title, the same extras this screen
		// reads. This screen is not finished, so back returns here.
		Intent i = new Intent(getActivity(), CategoryActivity.class);
		i.putExtra("id", item.getId());
		i.putExtra("title", item.getName());
		startActivity(i);
	}
}
