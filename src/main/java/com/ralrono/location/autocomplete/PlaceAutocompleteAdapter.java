/*
 * Feeds a RecyclerView with a mixed list of location rows and rebuilds that list from Google
 * Places autocomplete predictions as the user types. Every row is a TaggedValue whose integer code
 * doubles as the view type, so onCreateViewHolder, onBindViewHolder and the filter must agree on
 * the codes 0 to 8. The Filter from getFilter builds a new list on a worker thread: a search
 * section from fetchPredictions, then the current-location, saved and recent sections.
 * publishResults then swaps that list into items on the UI thread. Row clicks either go to the
 * SelectionListener or, for a prediction, start a place lookup by id whose result is delivered to
 * resultCallback.
 */
package com.ralrono.location.autocomplete;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.common.base.ContentCaption;
import com.ralrono.common.base.ContentNote;
import com.ralrono.common.base.Placeholder;
import com.ralrono.customviews.MyStyleableTextView;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.viewholder.ActivityLaunchViewHolder;
import com.ralrono.location.model.Address;
import com.ralrono.location.model.Locality;
import com.ralrono.location.model.TaggedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable
{
	private final Activity activity;
	/**
	 * Filled once by the second constructor with a code 0 caption followed by code 4 Locality
	 * rows, or left empty when no recent localities come back; appended last on every filter run.
	 */
	private final ArrayList<TaggedValue> recentItems;
	/**
	 * The list the RecyclerView shows. It is the caller's list itself, not a copy, so
	 * publishResults clears and refills the list that was passed to the constructor.
	 */
	private ArrayList<TaggedValue> items;
	/**
	 * Appended unchanged after the current-location row on every filter run; empty when the first
	 * constructor is used.
	 */
	private final ArrayList<TaggedValue> savedItems;
	private AutocompleteFilter autocompleteFilter;
	/**
	 * Code 3 row that the filter adds only when non-null, which happens only with the second
	 * constructor.
	 */
	private TaggedValue currentLocationItem;
	private GoogleApiClient apiClient;
	/**
	 * Receives the place lookup started when a prediction row is clicked; while it is null, clicks
	 * on prediction rows do nothing.
	 */
	public ResultCallback<PlaceBuffer> resultCallback = null;
	/**
	 * Holds the last request made by fetchPredictions. It lives on the adapter because getFilter
	 * returns a new Filter on each call, and the next filtering run must still see the previous
	 * request.
	 */
	private PendingResult<AutocompletePredictionBuffer> pendingPredictions;
	private final CharacterStyle boldStyle = new StyleSpan(Typeface.NORMAL); // Normal
	private boolean restricted;
	/**
	 * Stays null with the first constructor; some click handlers below check for null and others
	 * call it directly.
	 */
	private SelectionListener listener;

	/**
	 * Constructs a new instance of the {@link PlaceAutocompleteAdapter}.
	 *
	 * @param context the context
	 */
	public PlaceAutocompleteAdapter(Activity context, ArrayList<TaggedValue> items, GoogleApiClient apiClient,
									ResultCallback<PlaceBuffer> resultCallback, boolean restricted)
	{
		this.activity = context;
		this.items = items;
		this.apiClient = apiClient;
		// Built once per adapter and passed to every prediction request in fetchPredictions.
		this.autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(1005).setCountry("IN").build();
		this.resultCallback = resultCallback;
		this.restricted = restricted;
		listener = null;
		currentLocationItem = null;
		recentItems = new ArrayList<>();
		this.savedItems = new ArrayList<>();
	}

	/**
	 * Used when the screen also needs the current-location, saved and recent sections, all of
	 * which the first constructor leaves empty or null.
	 */
	public PlaceAutocompleteAdapter(Activity context, ArrayList<TaggedValue> items,
			ArrayList<TaggedValue> savedItems, GoogleApiClient apiClient,
									ResultCallback<PlaceBuffer> resultCallback, boolean restricted,
									SelectionListener listener, RalroNoDbHelper dbHelper)
	{
		this.activity = context;
		this.items = items;
		this.apiClient = apiClient;
		this.autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(1005).setCountry("IN").build();
		this.resultCallback = resultCallback;
		this.restricted = restricted;
		this.listener = listener;
		// Code 3 row whose text comes from a string resource; CurrentLocationViewHolder binds it.
		this.currentLocationItem = new TaggedValue(new ContentNote(this.activity.getText(R.string.text_select_map)), 3);
		recentItems = new ArrayList<>();
		this.savedItems = savedItems;
		List<Locality> recentlocalities = Locality.loadRecentLocalities(dbHelper, 2);
		// The caption is added only when at least one locality exists, so an empty result leaves
		// no heading without rows under it.
		if (!recentlocalities.isEmpty())
		{
			recentItems.add(new TaggedValue(new ContentCaption(this.activity.getString(R.string.recently_added)), 0));
			for (Locality recentLocality : recentlocalities)
			{
				recentItems.add(new TaggedValue(recentLocality, 4));
			}
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(activity);
		RecyclerView.ViewHolder holder = null;
		View v;
		// Each case builds the holder for one TaggedValue code. A code outside these cases leaves
		// holder as null, so every code placed in items must appear here.
		switch (viewType)
		{
			case 0:
				v = inflater.inflate(R.layout.row_category, parent, false);
				holder = new CategoryViewHolder(v);
				break;
			case 3:
				v = inflater.inflate(R.layout.row_place, parent, false);
				holder = new CurrentLocationViewHolder(v);
				break;
			case 4:
				v = inflater.inflate(R.layout.row_place, parent, false);
				holder = new RecentLocalityViewHolder(v);
				break;
			case 2:
				v = inflater.inflate(R.layout.row_textview, parent, false);
				holder = new SectionHeaderViewHolder(v);
				break;
			case 5:
				v = inflater.inflate(R.layout.row_location_address_list, parent, false);
				holder = new AddressViewHolder(v);
				break;
			case 1:
				v = inflater.inflate(R.layout.row_place, parent, false);
				holder = new PlaceViewHolder(v);
				break;
			case 6:
				v = inflater.inflate(R.layout.row_category, parent, false);
				holder = new AddAddressViewHolder(v);
				break;
			case 7:
				v = inflater.inflate(R.layout.row_textview, parent, false);
				holder = new LabelViewHolder(v);
				break;
			case 8:
				// Code 8 rows are spacers from the filter; onBindViewHolder binds nothing for
				// them.
				holder = new ActivityLaunchViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_item_padding, parent, false));
				break;

		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		final TaggedValue item = items.get(position);
		// The instanceof checks leave a row unbound when its value does not match its code. The
		// holder casts still depend on getItemViewType having returned this same code for this
		// position.
		switch (item.code)
		{
			case 0:
				if (item.value instanceof ContentCaption)
					((CategoryViewHolder) holder).bind((ContentCaption) item.value);
				break;
			case 3:
				if (item.value instanceof ContentNote)
					((CurrentLocationViewHolder) holder).bind((ContentNote) item.value);
				break;
			case 4:
				if (item.value instanceof Locality)
					((RecentLocalityViewHolder) holder).bind((Locality) item.value);
				break;
			case 2:
				if (item.value instanceof ContentCaption)
					((SectionHeaderViewHolder) holder).bind((ContentCaption) item.value);
				break;
			case 1:
				if (item.value instanceof AutocompletePrediction)
					((PlaceViewHolder) holder).bind((AutocompletePrediction) item.value);
				break;
			case 5:
				if (item.value instanceof Address)
					((AddressViewHolder) holder).bind((Address) item.value);
				break;
			case 6:
				if (item.value instanceof ContentNote)
					((AddAddressViewHolder) holder).bind((ContentNote) item.value);
				break;
			case 7:
				if (item.value instanceof ContentNote)
					((LabelViewHolder) holder).bind((ContentNote) item.value);
				break;
			case 8:
				break;
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// The stored code is the view type, which ties each row to the holder class chosen in
		// onCreateViewHolder.
		return items.get(position).code;
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Returns the filter for the current set of autocomplete filters.
	 */
	@Override
	public Filter getFilter()
	{
		Filter filter = new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				// Because fetchPredictions stores each request in pendingPredictions, this check
				// sees the request from the previous filtering run before a new one is made.
				if (pendingPredictions != null && !pendingPredictions.isCanceled())
				{
					pendingPredictions.a();
				}
				FilterResults results = new FilterResults();
				ArrayList<TaggedValue> finalList = new ArrayList<>();
				// With a null or empty query no request is made and the list holds only the fixed
				// sections. With the second constructor, two saved items and two recent
				// localities, that is spacer, current location, two saved, caption and two
				// localities: 7 rows.
				if (constraint != null && !TextUtils.isEmpty(constraint))
				{
					ArrayList<AutocompletePrediction> predictions = fetchPredictions(constraint);
					// fetchPredictions returns null when it makes no request or the status check
					// fails; in that case, or with no predictions, the search section and its
					// heading are left out.
					if (predictions != null && predictions.size() > 0)
					{
						finalList.add(new TaggedValue(new ContentCaption("Search Results:"), 2));
						for (AutocompletePrediction prediction : predictions)
						{
							finalList.add(new TaggedValue(prediction, 1));
						}
						// Code 8 spacer that closes the search section.
						finalList.add(new TaggedValue(new Placeholder(), 8));
					}
				}
				// Example: a query with 3 predictions, plus the sections above, gives 1 heading, 3
				// predictions and 1 spacer, then a spacer and current location, 2 saved and 3
				// recent rows: 12 rows in all.
				if (currentLocationItem != null)
				{
					finalList.add(new TaggedValue(new Placeholder(), 8));
					finalList.add(currentLocationItem);
				}
				finalList.addAll(savedItems);

				finalList.addAll(recentItems);
				results.values = finalList;
				results.count = finalList.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Runs on the UI thread. items is cleared first, so a result with count 0 leaves
				// the list empty, and both branches notify the RecyclerView to redraw it.
				items.clear();
				if (results != null && results.count > 0)
				{
					// The cast holds because performFiltering always stores an ArrayList of
					// TaggedValue in values.
					items.addAll((ArrayList<TaggedValue>) results.values);
					notifyDataSetChanged();
				}
				else
				{
					notifyDataSetChanged();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue)
			{
				// Prediction values are turned into text through a(null); any other value falls
				// back to the default Filter conversion.
				if (resultValue instanceof AutocompletePrediction)
				{
					return ((AutocompletePrediction) resultValue).a(null);
				}
				else
				{
					return super.convertResultToString(resultValue);
				}
			}
		};

		return filter;
	}

	/**
	 * Submits an autocomplete query to the Places Geo Data Autocomplete API.
	 * Returns null if the API client is not available or the query did not complete
	 * successfully.
	 * This method MUST be called off the main UI thread, as it will block until data is returned
	 * from the API, which may include a network request.
	 *
	 * @param constraint Autocomplete query string
	 * @return Results from the autocomplete API or null if the query was not successful.
	 * @see Places#GeoDataApi for details.
	 * @see #getFilter() for details.
	 */
	private ArrayList<AutocompletePrediction> fetchPredictions(CharSequence constraint)
	{
		ArrayList<AutocompletePrediction> resultList = null;

		// When d() returns false no request is made, pendingPredictions keeps its previous value,
		// and null is returned.
		if (apiClient.d())
		{
			// Submit the query to the autocomplete API and retrieve a PendingResult that will
			// contain the results when the query completes.
			pendingPredictions = Places.GeoDataApi.getAutocompletePredictions(apiClient, constraint.toString(), searchBounds, autocompleteFilter);


			// Blocking here is acceptable only because the single caller is performFiltering,
			// which Android's Filter runs on a worker thread rather than the UI thread.
			AutocompletePredictionBuffer autocompletePredictions = pendingPredictions.await(60, TimeUnit.SECONDS); // Wait for predictions, up to 60 seconds

			// Confirm that the query completed successfully, otherwise return null
			if (!autocompletePredictions.getStatus().e())
			{
				// Release the buffer.
				autocompletePredictions.b();
				// A null result makes performFiltering leave out the whole search section for this
				// query.
				return null;
			}

			// Copy the results into our own data structure, because we can't hold onto the buffer.
			// AutocompletePrediction objects encapsulate the API response (place ID and description).

			resultList = DataBufferUtils.a(autocompletePredictions);
		}
		// resultList is still null here when the apiClient check failed.
		return resultList;
	}

	/**
	 * Field initializers run before either constructor body, so these bounds are set before any
	 * filtering and are passed to every prediction request.
	 */
	private LatLngBounds searchBounds = new LatLngBounds(new LatLng(18.075984, 70.877656), new LatLng(20.075984, 74.877656));

	/**
	 * Implemented by the host screen. Code 3 rows call onCurrentLocationClicked, code 5 rows
	 * onAddressClicked, and code 4 rows onLocalityClicked. Code 0 rows and the body of code 6 rows
	 * call onHeaderClicked, the add-address view in code 6 rows calls onAddAddressClicked, and
	 * code 7 rows call onManualEntryClicked.
	 */
	public interface SelectionListener
	{
		void onCurrentLocationClicked();

		void onAddressClicked(Address item);

		void onLocalityClicked(Locality item);

		void onHeaderClicked();


		void onAddAddressClicked();

		void onManualEntryClicked();
	}

	/**
	 * Shows code 7 rows as a centred label in the primary colour; a click anywhere on the row
	 * reports onManualEntryClicked.
	 */
	private class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private final TextView label;

		LabelViewHolder(View convertView)
		{
			super(convertView);
			label = (TextView) convertView.findViewById(R.id.label);
			label.setGravity(Gravity.CENTER_HORIZONTAL);
			label.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
			convertView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			listener.onManualEntryClicked();
		}

		void bind(ContentNote note)
		{
			label.setText(note.text);
		}
	}

	/**
	 * Shows code 6 rows using the category layout, but with the add-address view made visible and
	 * clickable on its own.
	 */
	private class AddAddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		private final MyStyleableTextView titleView;
		private final TextView addAddressView;

		AddAddressViewHolder(View convertView)
		{
			super(convertView);
			titleView = (MyStyleableTextView) convertView.findViewById(R.id.tvTile);
			titleView.setTextAppearance(activity, R.style.TextAppearance_Details_Header);
			titleView.loadFontRes(activity, R.string.font_avenir_black);
			addAddressView = (TextView) convertView.findViewById(R.id.tv_add_address);
			addAddressView.setVisibility(View.VISIBLE);
			addAddressView.setOnClickListener(this);
			convertView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// A click on the add-address view is routed by its id. A click anywhere else on the
			// row falls to the default case and is treated as a header click.
			switch (v.getId())
			{
				case R.id.tv_add_address:
					listener.onAddAddressClicked();
					break;
				default:
					if (listener != null) listener.onHeaderClicked();
					break;
			}
		}

		void bind(ContentNote note)
		{
			titleView.setText(note.text);
		}
	}

	/**
	 * Shows code 5 saved addresses with a title, the address text and an icon chosen from the
	 * title.
	 */
	private class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		private final MyStyleableTextView titleView;
		private final MyStyleableTextView addressView;
		private final ImageButton iconButton;

		AddressViewHolder(View convertView)
		{
			super(convertView);
			titleView = (MyStyleableTextView) convertView.findViewById(R.id.tv_title);
			addressView = (MyStyleableTextView) convertView.findViewById(R.id.tv_address);
			iconButton = (ImageButton) convertView.findViewById(R.id.icon);
			titleView.setTextAppearance(activity, R.style.TextAppearance_AddressBook_Address_Type);
			addressView.setTextAppearance(activity, R.style.TextAppearance_AddressBook_Address);
			convertView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// The row is read at click time through getAdapterPosition, so it reflects items after
			// any filter refresh rather than the value it was bound with.
			listener.onAddressClicked((Address) items.get(getAdapterPosition()).value);
		}

		void bind(Address address)
		{
			titleView.setText(address.addressDetails.title);
			addressView.setText(address.addressDetails.address);
			// The title is compared ignoring case, so "Home" or "HOME" gets the home icon, "Work"
			// gets the work icon, and any other title such as "Gym" gets the common icon.
			if (address.addressDetails.title.equalsIgnoreCase("home"))
				iconButton.setImageResource(R.drawable.ic_address_home);
			else if (address.addressDetails.title.equalsIgnoreCase("work"))
				iconButton.setImageResource(R.drawable.ic_address_work);
			else iconButton.setImageResource(R.drawable.address_type_common);
		}
	}

	/**
	 * Shows code 4 recent localities with a fixed recent-search icon; a click reports the Locality
	 * at the current position.
	 */
	private class RecentLocalityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		private final MyStyleableTextView nameView;
		private final ImageView iconView;

		RecentLocalityViewHolder(View convertView)
		{
			super(convertView);
			nameView = (MyStyleableTextView) convertView.findViewById(R.id.listName);
			iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
			iconView.setPadding(2, 0, 0, 0);
			iconView.setImageResource(R.drawable.ic_recent_search);
			convertView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			listener.onLocalityClicked((Locality) items.get(getAdapterPosition()).value);
		}

		void bind(Locality loc)
		{
			nameView.setText(loc.getDisplayName());
		}
	}

	/**
	 * Shows the code 3 current-location row in the primary colour with a location icon.
	 */
	private class CurrentLocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		private final TextView nameView;
		private final ImageView iconView;

		CurrentLocationViewHolder(View convertView)
		{
			super(convertView);

			this.nameView = (TextView) convertView.findViewById(R.id.listName);
			iconView = (ImageView) convertView.findViewById(R.id.ivIcon);

			iconView.setImageResource(R.drawable.ic_location);
			this.nameView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
			convertView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			if (listener != null) listener.onCurrentLocationClicked();
		}

		void bind(ContentNote item)
		{
			nameView.setText(item.text);
		}
	}

	/**
	 * Shows code 1 autocomplete predictions; a click turns the prediction into a place lookup
	 * rather than a listener call.
	 */
	private class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		private final TextView nameView;
		private final ImageView iconView;

		PlaceViewHolder(View convertView)
		{
			super(convertView);
			this.nameView = (TextView) convertView.findViewById(R.id.listName);
			iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
			iconView.setImageResource(R.drawable.ic_marker);
			convertView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			if (resultCallback != null)
			{
				int adapterPosition = getAdapterPosition();
				// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder has no
				// current position, for example between notifyDataSetChanged and the next layout,
				// so out-of-range values are ignored.
				if (adapterPosition < 0 || adapterPosition >= items.size())
					return;
				final Object item = items.get(adapterPosition).value;
				if (item instanceof AutocompletePrediction)
				{
					final String placeId = ((AutocompletePrediction) item).b();
					// The lookup completes asynchronously; resultCallback is called later with the
					// PlaceBuffer, not during this click.
					PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(apiClient, placeId);
					placeResult.setResultCallback(resultCallback);
				}
			}
		}

		void bind(AutocompletePrediction item)
		{
			nameView.setText(item.b(boldStyle) + ", " + item.c(boldStyle));
		}
	}

	/**
	 * Shows code 2 section headings, such as the search-results heading, with fixed colour, font
	 * and padding from resources. It sets no click listener, so these rows do nothing when tapped.
	 */
	private class SectionHeaderViewHolder extends RecyclerView.ViewHolder
	{
		private final MyStyleableTextView labelView;

		SectionHeaderViewHolder(View convertView)
		{
			super(convertView);
			this.labelView = (MyStyleableTextView) convertView.findViewById(R.id.label);
			labelView.setTextColor(ContextCompat.getColor(activity, R.color.greyish_brown));
			labelView.setTypeface(RalronoApp.getInstance().getTypeface(activity.getString(R.string.font_avenir_medium)));
			int sectionLabelPaddingTopBottom = activity.getResources().getDimensionPixelSize(R.dimen.padding_12dp);
			int sectionLabelPaddingLeftRight = activity.getResources().getDimensionPixelSize(R.dimen.padding_16dp);
			labelView.setPadding(sectionLabelPaddingLeftRight, sectionLabelPaddingTopBottom, sectionLabelPaddingLeftRight, sectionLabelPaddingTopBottom);
		}

		void bind(ContentCaption item)
		{
			labelView.setText(item.text);
		}
	}

	/**
	 * Shows code 0 captions, such as the recently-added heading. A tap reports onHeaderClicked
	 * only when a listener was given.
	 */
	private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private final MyStyleableTextView titleView;

		CategoryViewHolder(View itemView)
		{
			super(itemView);
			titleView = (MyStyleableTextView) itemView.findViewById(R.id.tvTile);
			titleView.setTextAppearance(activity, R.style.TextAppearance_Details_Header);
			titleView.loadFontRes(activity, R.string.font_avenir_black);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			if (listener != null)
			{
				listener.onHeaderClicked();
			}
		}

		void bind(ContentCaption item)
		{
			titleView.setText(item.text);
		}
	}
}
