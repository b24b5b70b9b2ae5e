/*
 * Shows the components listed in a text file, grouped into tabs by kind. onCreate reads the file
 * name from the launching intent and starts an RxJava chain. On an I/O thread the chain reads the
 * file, emits whether the package named on its first line is installed, and sorts each line's
 * component name into the five list fields. On the main thread, onNext may show a toast, onError
 * hides the progress bar and shows an error toast, and onComplete builds one pager page and tab
 * per non-empty list.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsatro.xyj.matxyj.ComponFragment;
import com.zalsatro.xyj.matxyj.R;
import com.zalsatro.xyj.matxyj.pager.TabPagerAdapter;
import com.zalsatro.app.util.FileUtils;
import com.zalsatro.app.util.PackageComponents;
import com.zalsatro.app.util.PackageRestrictionEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ComponentDetailsActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {
    @BindView(R.id.smart_tab)
    TabLayout smartTab;
    @BindView(R.id.smart_pager)
    ViewPager smartPager;
    @BindView(R.id.smart_pro)
    ProgressBar smartPro;

    /**
     * The lambda below fills these lists and onComplete reads them, which is why they are fields rather
     * than locals.
     */
    List<String> activityNames = new ArrayList<>();
    List<String> serviceNames = new ArrayList<>();
    List<String> receiverNames = new ArrayList<>();
    List<String> providerNames = new ArrayList<>();
    List<String> unknownNames = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component);
        ButterKnife.bind(this);
        setTitle(Html.fromHtml("<font color='#FFFFFF'>组件详情</font>"));
        //获取Intent传递过来的filename
        String filename = getIntent().getStringExtra("filename");
        Observable.create(emitter -> {
                // Each line is expected in the form package/component. The path joins
                // FileUtils.toolsDir and the extra, so a missing extra gives a path ending in
                // "/null".
                List<String> lines = FileUtils.readLines(new File(FileUtils.toolsDir + "/" + filename));
                // Only the first line decides the package. On an empty file lines.get(0) throws,
                // and Observable.create passes an exception thrown in this lambda to onError, so
                // the user sees the read-failure toast.
                String packageName = lines.get(0).split("/")[0];
                // This value reaches onNext, which casts it to boolean. False shows the not-installed
                // toast.
                emitter.onNext(PackageComponents.isInstalled(MyApp.getInstance().getPackageManager(),packageName));
                // These four queries run even when the package is not installed. componentNames
                // turns each result into a list of strings that the membership tests below compare
                // against.
                List<String> receivers = PackageRestrictionEditor.componentNames(PackageComponents.getReceivers(MyApp.getInstance().getPackageManager(), packageName));
                List<String> services = PackageRestrictionEditor.componentNames(PackageComponents.getServices(MyApp.getInstance().getPackageManager(), packageName));
                List<String> activities = PackageRestrictionEditor.componentNames(PackageComponents.getActivities(MyApp.getInstance().getPackageManager(), packageName));
                List<String> providers = PackageRestrictionEditor.componentNames(PackageComponents.getProviders(MyApp.getInstance().getPackageManager(), packageName));

                //先按名称后缀分类，再按应用声明的组件分类
                for (String line : lines) {
                    // Takes the text after the first slash. A line with no slash has no element 1
                    // and throws, which ends the stream in onError with the lists partly filled.
                    // For "com.a.b/com.a.b.SyncService" the name is "com.a.b.SyncService", which
                    // ends with "Service" and goes to serviceNames without any lookup.
                    String componentName = line.split("/")[1];
                    if (componentName.endsWith("Service")){
                        serviceNames.add(componentName);
                        continue;
                    }else if (componentName.endsWith("Activity")){
                        activityNames.add(componentName);
                        continue;
                    }else if (componentName.endsWith("Receiver")){
                        receiverNames.add(componentName);
                        continue;
                    }else if (componentName.endsWith("Provider")){
                        providerNames.add(componentName);
                        continue;
                    }
                    // Reached only when no suffix matches. The lists are checked in a fixed order,
                    // services first, so a name found in more than one list goes to the first that
                    // has it, and a name found in none goes to unknownNames.
                    if (services.contains(componentName)){
                        serviceNames.add(componentName);
                    }else if (receivers.contains(componentName)){
                        receiverNames.add(componentName);
                    }else if (activities.contains(componentName)){
                        activityNames.add(componentName);
                    }else if (providers.contains(componentName)){
                        providerNames.add(componentName);
                    }else {
                        unknownNames.add(componentName);
                    }
                }
                // Emitted after onNext, and observeOn keeps that order, so the not-installed toast
                // comes before the tabs appear.
                emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object object) {
                        if (!(boolean)object){
                            FileUtils.showToast("您还未安装该应用");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        smartPro.setVisibility(View.GONE);
                        FileUtils.showToast("读取失败");
                    }

                    @Override
                    public void onComplete() {
                        List<ComponFragment> fragments = new ArrayList<>();
                        List<String> titles = new ArrayList<>();
                        // Lists are checked in a fixed order (Activity, Service, Receiver,
                        // Provider, Unknown), and an empty list gets no tab. With only 3 services
                        // and 2 unknown names, the pager has two pages titled "Service(3)" and
                        // "Unknown(2)".
                        if (!activityNames.isEmpty()){
                            fragments.add(new ComponFragment(activityNames));
                            titles.add("Activity("+activityNames.size()+")");
                        }
                        if (!serviceNames.isEmpty()){
                            fragments.add(new ComponFragment(serviceNames));
                            titles.add("Service("+serviceNames.size()+")");
                        }
                        if (!receiverNames.isEmpty()){
                            fragments.add(new ComponFragment(receiverNames));
                            titles.add("Receiver("+receiverNames.size()+")");
                        }
                        if (!providerNames.isEmpty()){
                            fragments.add(new ComponFragment(providerNames));
                            titles.add("Provider("+providerNames.size()+")");
                        }
                        if (!unknownNames.isEmpty()){
                            fragments.add(new ComponFragment(unknownNames));
                            titles.add("Unknown("+unknownNames.size()+")");
                        }

                        // fragments and titles grow together, so index i in each array describes
                        // the same page.
                        smartPager.setAdapter(new TabPagerAdapter(ComponentDetailsActivity.this.getSupportFragmentManager(),fragments.toArray(new ComponFragment[0]),titles.toArray(new String[0])));
                        // Scrollable mode lets up to five tabs scroll sideways when they do not
                        // fit the width.
                        smartTab.setTabMode(TabLayout.MODE_SCROLLABLE);
                        smartTab.setupWithViewPager(smartPager);
                        // The progress bar is hidden here, after the pager and tabs are set up, or
                        // by onError when the file cannot be read.
                        smartPro.setVisibility(View.GONE);
                    }
                });

    }
}
