/*
 * Hosts the payment-record list and a single-choice customer picker in one container, and swaps
 * which of the two fragments is visible. It also holds the chosen customer and salesman, which the
 * list reads back through the getters as query filters when it builds each request. Picking a
 * customer or a salesman stores the choice here, switches back to the list, and asks the list to
 * reload.
 */
package com.calnoren.saas.mvp.codepay;

import android.os.Bundle;
import android.os.Message;

import butterknife.ButterKnife;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.mvp.choosecustomer.SelectCustomerFragment;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.ui.SalesmanSelectDialog;

import java.util.ArrayList;
import java.util.List;

public class CodePayListActivity extends BaseActivity implements SelectCustomerFragment.OnConfirmListener {

    /**
     * Kept as fields because the visibility swaps and reloads below act on these exact instances.
     */
    private CodePayListFragment codePayListFragment;
    private SelectCustomerFragment selectCustomerFragment;

    /**
     * Null until a customer is picked; while it is null the list sends no customer filter.
     */
    private Consumer consumer;
    /**
     * Null until a salesman is picked, and left unchanged when the dialog returns an empty list.
     */
    private Salesman employee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_pay_list);
        ButterKnife.bind(this);

        codePayListFragment = new CodePayListFragment();

        selectCustomerFragment = new SelectCustomerFragment();


        // Picker options are set as fields before the transaction that adds the fragment.
        selectCustomerFragment.title = "选择客户";
        selectCustomerFragment.isSingleChoose = true;
        selectCustomerFragment.showSecondLine = false;
        selectCustomerFragment.showOldRow = true;

        // Both fragments are added under tags; setEmp later finds the list again by its "list"
        // tag.
        getSupportFragmentManager().beginTransaction().add(R.id.container, codePayListFragment, "list")
                .add(R.id.container, selectCustomerFragment, "select").commitAllowingStateLoss();

        // A second transaction hides the picker, so the screen opens on the list.
        getSupportFragmentManager().beginTransaction().hide(selectCustomerFragment).show(codePayListFragment).commitAllowingStateLoss();
    }

    public void showSelectCustomer() {
        getSupportFragmentManager().beginTransaction().hide(codePayListFragment).show(selectCustomerFragment).commitAllowingStateLoss();
    }

    public void selectEmployee() {
        SalesmanSelectDialog salesmanSelectDialog = SalesmanSelectDialog.getInstance();
        salesmanSelectDialog.show(this, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // Only message 6000 carries a selection. An empty selection returns without
                // reloading, while any other message still falls through to setEmp with the
                // current employee.
                if (msg.what == 6000) {
                    List<Salesman> users = (List<Salesman>) msg.obj;
                    if (users == null || users.isEmpty()) {
                        return;
                    }
                    // Only the first salesman in the returned list is kept.
                    employee = users.get(0);
                }
                setEmp();
            }
        });
        salesmanSelectDialog.setNoSubmitButton();
    }

    public Consumer getConsumer() {
        return consumer;
    }

    /**
     * Shows the chosen salesman's name in the list header, then reloads so the request carries the
     * new uid.
     */
    private void setEmp() {
        ((CodePayListFragment) getSupportFragmentManager().findFragmentByTag("list")).setEmp(employee);
        codePayListFragment.loadByQuery();
    }


    @Override
    public void onSingleClick(Consumer consumer) {
        // Stored before the reload, so the list's request includes the new consumerId.
        this.consumer = consumer;
        getSupportFragmentManager().beginTransaction().hide(selectCustomerFragment).show(codePayListFragment).commitAllowingStateLoss();
        codePayListFragment.loadByQuery();
    }

    @Override
    public void onBack() {
        // Going back without picking keeps the previous customer and does not reload.
        getSupportFragmentManager().beginTransaction().hide(selectCustomerFragment).show(codePayListFragment).commitAllowingStateLoss();
    }

    @Override
    public void onConfirmClick(ArrayList<Consumer> selectedCustomers) {
    }

    public Salesman getEmployee() {
        return employee;
    }
}
