/*
 * Entity that holds a CreateTableDefinition and describes itself as a single BOOLEAN column
 * labelled with the entity's label.
 */
package DravoNex;

public abstract class DefinitionEntity extends EntityBase implements DefinitionProvider, RelationalEntity {
    CreateTableDefinition definition;

    public DefinitionEntity(String label, RelationalEntity parent, CreateTableDefinition definition) {
        super(label, parent);
        setDefinition(definition);
        this.definition = definition;
    }

    @Override
    protected ColumnMeta createColumn(int ordinal, int flags)
    {
        String label = getLabel();
        if (label == null) {
            label = "";
        }
        return new ColumnMeta(ordinal, "", "", label, label, getBaseTableName(), getBaseColumnName(), java.sql.Types.BOOLEAN, 0, 1, 
            0, 0, false, false, false, true, true, false, false, null, null, null);
    }

    @Override
    public CreateTableDefinition getDefinition() {
        return this.definition;
    }
}
