/*
 * Describes one delivery stop: a contact phone, a name, an address, coordinates, a distance and a
 * list of SaleBill entries. The class has only getters and the default constructor, so its fields
 * stay null unless they are filled by reflection or deserialization.
 */
package com.calnoren.saas.pojo;

import com.calnoren.saas.pojo.server.SaleBill;
import java.io.Serializable;
import java.util.List;

public class DeliverAndSignEntity implements Serializable {
    private String contactTel;
    private Double addrLat;
    private Double addrLng;
    private String name;
    private List<SaleBill> billList;
    private String address;
    private Double distance;

    public String getContactTel() {
        return contactTel;
    }

    public Double getAddrLat() {
        return addrLat;
    }

    public Double getAddrLng() {
        return addrLng;
    }

    public String getName() {
        return name;
    }

    public List<SaleBill> getBillList() {
        return billList;
    }

    public String getAddress() {
        return address;
    }

    public Double getDistance() {
        return distance;
    }
}
