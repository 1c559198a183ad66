/*
 * Renders the preference screen from preferences XML and keeps it in step with the activity-scoped
 * SettingsViewModel. onCreatePreferences inflates the preferences and hides the important-numbers
 * category. onCreate then subscribes to availability errors, the availability switch model, the
 * important-number list and the app version, and pushes switch changes back through
 * availabilitySubject. All subscriptions live in one CompositeDisposable that onDestroyView
 * clears.
 */
package com.rensatra.opti.ui.settings.main

import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat

import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.ui.settings.main.model.ImportantNumberListUiModel
import com.rensatra.opti.ui.settings.main.preference.SwitchPreference

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class SettingsFragment : PreferenceFragmentCompat() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: SettingsViewModel
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // PreferenceFragmentCompat calls onCreatePreferences from inside super.onCreate, so the
        // preferences found below already exist.
        super.onCreate(savedInstanceState)
        (activity?.application as App).component.inject(this)

        // The host activity is the owner, so this is the same view model instance SettingsActivity
        // uses.
        viewModel =
            ViewModelProviders.of(activity as FragmentActivity, viewModelFactory)
                .get(SettingsViewModel::class.java)

        disposables.add(
            viewModel.availabilityErrorMessages
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Toast.makeText(activity, it, Toast.LENGTH_LONG).show()
                }
        )

        // The cast throws if the availability key in the XML maps to any other preference type.
        val availabilityPreference =
            findPreference<Preference>(getString(R.string.key_availability)) as SwitchPreference

        disposables.add(
            viewModel.settingsUiModel
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SwitchPreferenceBinder(availabilityPreference))
        )

        // The new value goes to the view model, and returning true lets the switch keep the state
        // the user chose.
        availabilityPreference.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, isChecked ->
                viewModel.availabilitySubject.onNext(isChecked as Boolean)
                true
            }

        disposables.add(
            viewModel.importantNumberListUiModel
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { uiModel: ImportantNumberListUiModel ->
                    val importantNumbersCategory = findPreference<Preference>(
                        getString(R.string.key_important_numbers)
                    ) as PreferenceCategory
                    importantNumbersCategory.isVisible = uiModel.visible

                    // The XML holds ten fixed slots, number_0 to number_9. With three items, slots
                    // 0 to 2 show them and slots 3 to 9 are hidden; items past the tenth are never
                    // shown. The !! throws if a slot key is missing.
                    repeat(10) { index ->
                        val preference = findPreference<Preference>("number_$index")!!

                        if (index < uiModel.itemUiModels.size) {
                            val model = uiModel.itemUiModels[index]
                            preference.apply {
                                isVisible = true
                                title = model.title
                                summary = model.summary
                                setIcon(R.drawable.ic_phone)
                                onPreferenceClickListener =
                                    PhoneNumberClickListener(model)
                            }
                        } else {
                            // Hides slots left over from a previous, longer list.
                            preference.isVisible = false
                        }
                    }
                }
        )

        // versionName is read from SettingsViewModel itself, not from the view model instance.
        disposables.add(
            SettingsViewModel.versionName
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AppVersionBinder(findPreference(getString(R.string.key_app_version))!!))
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)

        // Important numbers stay hidden until the UiModel provides them.
        val importantNumbersCategory = findPreference<Preference>(
            getString(R.string.key_important_numbers)
        ) as PreferenceCategory
        importantNumbersCategory.isVisible = false
    }
}
