/*
 * Builds a binary tree of RecordNodes, ordered by date, category or name according to the option
 * given at construction. Each node's next branch holds records that precede it, and its child
 * branch holds equal or later records. drain then walks the tree in order to return the records
 * sorted, unlinking nodes as it goes.
 */
import java.util.Vector;

import javax.microedition.rms.RecordComparator;

public final class SortedLinkedList {
    
    private RecordNode rootNode = null;
    private RecordNode interNode = null;
    private int sortOption;
    
    private int listSize;

    

    public SortedLinkedList(int sortBy) {

        sortOption = sortBy;
        listSize = 0;
    }



    public final boolean add(RecordNode node) {
        
        boolean addResult = false;
        int findResult = 0;
        
        // The first node becomes the root, with no comparison made.
        if (rootNode == null) {
            rootNode = node;
            addResult = true;
        }
        else {
            interNode = rootNode;
            
            // Every insertion ends at a leaf, so addResult always becomes true and listSize counts
            // each call.
            while (addResult == false) {
                switch (sortOption) {
                    case 1:
                       findResult = DateComparator.compareByDate(
                                         node.getRecord(),
                                         interNode.getRecord());
                        break;
                    case 2:
                        findResult = CategoryComparator.compareRecords(node.getRecord(),
                                         interNode.getRecord());
                        break;
                    case 3:
                        findResult = NameSortComparator.compareByName(node.getRecord(),
                                        interNode.getRecord());
                        break;
                    // For any other option findResult stays 0, which is
                    // RecordComparator.EQUIVALENT. Nodes then chain down child links in insertion
                    // order.
                    default:
                        break;
                }
                
                switch (findResult) {
                    case RecordComparator.PRECEDES:
                        // node < interNode
                        if (interNode.getNext() != null) {
                            interNode = interNode.getNext();
                            break;
                        }
                        interNode.setNext(node);
                        node.setPrev(interNode);
                        addResult = true;
                        break;

                    case RecordComparator.EQUIVALENT:
                        // node == interNode
                    case RecordComparator.FOLLOWS:
                        // node > interNode
                        if (interNode.getChild() != null) {
                            interNode = interNode.getChild();
                            break;
                        }
                        interNode.setChild(node);
                        node.setPrev(interNode);
                        addResult = true;
                        break;
                }
            }
        }

        listSize++;
        return addResult;
    }



    public final Vector drain() {

        RecordNode removeNode = null;

        if (rootNode == null) {
            // An empty list gives null, not an empty Vector.
            return null;
        }
        
        interNode = rootNode;        
        Vector returnVector = new Vector();
        
        while (interNode != null) {

            // follow the next links as far as they go
            while (interNode.getNext() != null) {
                interNode = interNode.getNext();
            }

            // A node is marked only once its next branch is used up, so it is emitted after all
            // records that precede it.
            if (interNode.isMarked() == false) {
                returnVector.addElement(interNode.getRecord());
                interNode.mark();
            }
            if (interNode.getChild() != null) {
                interNode = interNode.getChild();
                continue;
            }

            removeNode = interNode;
            interNode = interNode.getPrev();
            
            if (interNode != null) {
                // A marked parent had no next link when it was marked, so the removed node must
                // hang from its child link.
                if (interNode.isMarked() == true) {
                    interNode.setChild(null);
                }
                else {
                    interNode.setNext(null);
                }
                removeNode.unlink();
            }
        }

        return returnVector;
    }


}
