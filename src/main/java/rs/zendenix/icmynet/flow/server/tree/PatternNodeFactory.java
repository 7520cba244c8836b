/*
 * Converts structure patterns into client PatternNodes in three shapes: the pattern alone, the
 * pattern with its nested subnet-set tree, or the pattern with its nested subnet tree. Each shape
 * has a single-pattern form and a list form that maps every pattern through it, keeping input
 * order. All nodes get their pattern's id, name and description, and pattern and subnet nodes are
 * marked PATTERN_VIEW. No owner links are set on any child node, and the set shape adds no subnets
 * inside its sets.
 */
package rs.zendenix.icmynet.flow.server.tree;

import java.util.List;
import java.util.stream.Collectors;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.model.netflow.structure.StructurePattern;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;

public class PatternNodeFactory {

    public List<PatternNode> patternFrom(List<StructurePattern> patterns) {
        return patterns.stream()
                .map(pattern -> {
                    return patternFrom(pattern);
                })
                .collect(Collectors.toList());
    }

    public PatternNode patternFrom(StructurePattern pattern) {
        return transformStructureToNode(pattern);
    }

    /**
     * The shared base of all three shapes, so every returned pattern node is typed PATTERN_VIEW,
     * including those built with sets.
     */
    private PatternNode transformStructureToNode(StructurePattern pattern) {
        PatternNode pn = new PatternNode(pattern.getPatternId(), pattern.getPatternName());
        pn.setType(ViewInfo.PATTERN_VIEW);
        pn.setPatternDescription(pattern.getPatternDescription());
        return pn;
    }

    public final List<PatternNode> withSetsFrom(List<StructurePattern> patterns) {
        return patterns.stream()
                .map(pattern -> {
                    return withSetsFrom(pattern);
                }).collect(Collectors.toList());
    }

    public final PatternNode withSetsFrom(StructurePattern pattern) {
        return toNodeWithSets(pattern);
    }

    private PatternNode toNodeWithSets(StructurePattern pattern) {
        PatternNode pn = transformStructureToNode(pattern);

        for (StructureSubnetSet child : pattern.getSets()) {
            SubnetSetNode ssn = getSetChildren(child, pattern);
            pn.getSubnetSetChildren().add(ssn);
        }

        return pn;
    }

    /**
     * Reads the pattern context afresh for each set, then recurses into nested sets, each getting
     * the same pattern id, name and description.
     */
    private SubnetSetNode getSetChildren(StructureSubnetSet subnetSet, StructurePattern pattern) {
        long patternId = pattern.getPatternId();
        String patternName = pattern.getPatternName();
        String patternDescription = pattern.getPatternDescription();

        SubnetSetNode ssn = new SubnetSetNode(
                subnetSet.getSubnetSetId(), 
                subnetSet.getSubnetSetName(), 
                patternId, 
                patternName, 
                patternDescription);
        ssn.setSubnetSetDescription(subnetSet.getSubnetSetDescription());

        for (StructureSubnetSet set : subnetSet.getChildren()) {
            SubnetSetNode ssnChild = getSetChildren(set, pattern);
            ssn.getSubnetSetChildren().add(ssnChild);
        }

        return ssn;
    }

    public final List<PatternNode> withSubnetsFrom(List<StructurePattern> patterns) {
        return patterns.stream()
                .map(pattern -> {
                    return withSubnetsFrom(pattern);
                })
                .collect(Collectors.toList());
    }

    public final PatternNode withSubnetsFrom(StructurePattern pattern) {
        return toNodeWithSubnets(pattern);
    }

    private PatternNode toNodeWithSubnets(StructurePattern pattern) {
        PatternNode pn = transformStructureToNode(pattern);

        for (StructureSubnet child : pattern.getSubnets()) {
            SubnetNode ssn = getSubnetChildrens(child, pattern);
            pn.getSubnetChildren().add(ssn);
        }

        return pn;
    }

    /**
     * Recursively copies a subnet and its descendants, giving each the pattern context and the
     * PATTERN_VIEW type.
     */
    private SubnetNode getSubnetChildrens(StructureSubnet child, StructurePattern pattern) {
        long patternId = pattern.getPatternId();
        String patternName = pattern.getPatternName();
        String patternDescription = pattern.getPatternDescription();

        SubnetNode sn = new SubnetNode(
                child.getSubnetId(), 
                child.getSubnetName(), 
                child.getAddress(), 
                patternId, 
                patternName, 
                patternDescription);
        sn.setType(ViewInfo.PATTERN_VIEW);
        sn.setSubnetDescription(child.getSubnetDescription());

        for (StructureSubnet set : child.getChildren()) {
            SubnetNode ssnChild = getSubnetChildrens(set, pattern);
            sn.getChildren().add(ssnChild);
        }

        return sn;
    }

}
