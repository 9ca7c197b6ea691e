/*
 * Models an action as a tagged union: the type word decides which details class, if any, follows
 * it. marshall writes the type and then has the details object write itself with the type as its
 * tag, so a details object of the wrong class is rejected there. The UnmarshallContext constructor
 * reads the type and builds the matching class. Type 0 carries no details.
 */
package com.solrilor.nfast.marshall;

public class M_Action implements Marshallable {
    public long type;
    public M_Act_Details details;

    public void marshall(MarshallContext ctxt) throws MarshallTypeError {
        ctxt.stuffWord(this.type);
        // Type 0 must have null details, because the reader pulls nothing after a type 0 word and
        // would take any written details as the next field.
        if (this.type==0) {
            if (this.details!=null)
                throw new MarshallTypeError("non null details while marshalling varadic type");
        } else {
            if (this.details == null)
                throw new MarshallTypeError("Field details of M_Action may not be null");
            // The type is passed as the tag so the details class can check it was built for this
            // type; for example, M_Act_Details_OpPermissions accepts only 1.
            this.details.marshall(ctxt, (int)this.type);
        }
    }

    public void printout(PrintoutContext ctxt) {
        ctxt.println(".type= " + M_Act.toString(this.type) + " " + this.type);
        ctxt.pushIndent(".details");
        // A type with no case here, such as 7, prints the .details label with nothing under it.
        switch ((int)(this.type)) {
        case 0:
            ctxt.println(" empty");
            break;
        case 1:
            ctxt.pushIndent(".oppermissions");
            this.details.printout(ctxt);
            ctxt.popIndent();
            break;
        case 2:
            ctxt.pushIndent(".makeblob");
            this.details.printout(ctxt);
            ctxt.popIndent();
            break;
        case 3:
            ctxt.pushIndent(".makearchiveblob");
            this.details.printout(ctxt);
            ctxt.popIndent();
            break;
        case 4:
            ctxt.pushIndent(".nsopermissions");
            this.details.printout(ctxt);
            ctxt.popIndent();
            break;
        case 5:
            ctxt.pushIndent(".derivekey");
            this.details.printout(ctxt);
            ctxt.popIndent();
            break;
        case 6:
            ctxt.pushIndent(".nvmemopperms");
            this.details.printout(ctxt);
            ctxt.popIndent();
            break;
        } /* switch */
        ctxt.popIndent();
    }

    public boolean equals(Object leftv) {
        if (!(leftv instanceof M_Action))
            return false;
        M_Action left = (M_Action)leftv;
        if (this.type != left.type)
            return false;
        if (this.details == null) {
            if (left.details != null)
                return false;
        } else if (!this.details.equals(left.details))
            return false;
        return true;
    }

    public int hashCode() {
        long code;
        code = 0;
        code = 31*code+this.type;
        // Example: type 1 with details whose hash is 384 gives 31*1+384 = 415. Null details count
        // as 0, and the long is cast to int at the end.
        code = 31*code+((this.details==null)?0:this.details.hashCode());
        return (int)code;
    }

    public M_Action() {
    }

    public M_Action(UnmarshallContext ctxt) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.type = ctxt.pullWord();
        // The type is switched on as an int. Case 0 leaves details null, cases 1 to 6 each build
        // one details class from the data that follows, and any other case throws
        // MarshallTypeError.
        switch ((int)(this.type)) {
        case 0:
            break;
        case 1:
            this.details = new M_Act_Details_OpPermissions(ctxt);
            break;
        case 2:
            this.details = new M_Act_Details_MakeBlob(ctxt);
            break;
        case 3:
            this.details = new M_Act_Details_MakeArchiveBlob(ctxt);
            break;
        case 4:
            this.details = new M_Act_Details_NSOPermissions(ctxt);
            break;
        case 5:
            this.details = new M_Act_Details_DeriveKey(ctxt);
            break;
        case 6:
            this.details = new M_Act_Details_NVMemOpPerms(ctxt);
            break;
        default:
            throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
    }

}
