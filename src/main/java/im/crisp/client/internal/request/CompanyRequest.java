/*
 * Wraps a company in a request. Its one field becomes the frame's data, next to the name.
 */
package im.crisp.client.internal.request;

import im.crisp.client.data.Company;
import im.crisp.client.internal.protocol.Request;

/**
 * Sets the user's company.
 */
public final class CompanyRequest extends Request {

    private final Company company;

    public CompanyRequest(Company company) {
        super("session:set_company");
        this.company = company;
    }
}
